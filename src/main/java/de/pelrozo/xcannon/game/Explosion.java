package de.pelrozo.xcannon.game;

/*
 * An explosion at a position that goes off after a number of frames and reaches everything within its radius
 */

//----------------------------------------------------------------------------------------------------
public class Explosion extends Point2D
//----------------------------------------------------------------------------------------------------
{
	//---------------------------------------------------------------------------------------------
	public Explosion(Point2D pos, int frameCountdown, int radius)
	//---------------------------------------------------------------------------------------------
	{
		x = pos.x;
		y = pos.y;
		// The initializer value 3 is always replaced here. With a countdown of 1, the explosion
		// goes off on the next updateExplosions call.
		mFrameCountdown = frameCountdown;
		// The radius is compared squared, so a radius of 16 reaches squared distances up to 256.
		mRadius = radius;
	}

	// This counts down frames until this explosion goes off
	int mFrameCountdown = 3;
	// The radius in pixels, from the middle point of this explosion
	final int mRadius;
}
