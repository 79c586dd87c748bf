/*
 * A position with a public broken flag that other code sets and clears directly.
 */
package de.pelrozo.xcannon.game;

//----------------------------------------------------------------------------------------------------
public class Flag extends Point2D
//----------------------------------------------------------------------------------------------------
{
	public boolean mBroken = false;
}
