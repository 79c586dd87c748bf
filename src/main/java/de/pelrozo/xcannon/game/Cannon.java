/*
 * Holds a cannon's position, its center point, its aim and powder settings, and whether it is
 * broken. The setters clamp the angle to 0–90 degrees and the powder to 20–100, and reset restores
 * 45 and 50.
 */
package de.pelrozo.xcannon.game;

import java.io.Serializable;

@SuppressWarnings("serial")
public class Cannon implements Serializable
{
	private Point2D mPos = new Point2D();
	private Point2D mPosCenter = new Point2D();
	private int mAngle = 45; // degrees
	private int mPowder = 50; // must be between 20 and 100
	private boolean mBroken = false;
	
	/**
	 * Copies the coordinates, so later changes to the passed points don't move the cannon.
	 */
	public Cannon(Point2D pos, Point2D posCenter)
	{
		mPos.x = pos.x;
		mPos.y = pos.y;
		
		mPosCenter.x = posCenter.x;
		mPosCenter.y = posCenter.y;
	}

	public final Point2D getPos() { return mPos; }
	public final Point2D getPosCenter() { return mPosCenter; }
	/**
	 * Clamps instead of rejecting: setPowder(150) stores 100 and setPowder(5) stores 20.
	 */
	public final void setPowder(int powder)
	{
		mPowder = powder;
		if (mPowder < 20) mPowder = 20;
		if (mPowder > 100) mPowder = 100;
	}
	public final int getAngle() { return mAngle; }
	public final int getPowder() { return mPowder; }
	public final boolean isBroken() { return mBroken; }
	public final void breakCannon() { mBroken = true; }
	public final void reset() 
	{ 
		mBroken = false; 
		mAngle = 45;
		mPowder = 50;
	}
	public final void setAngle(int angle)
	{
		mAngle = angle;
		if (mAngle < 0) mAngle = 0;
		if (mAngle > 90) mAngle = 90;
	}
}
