/*
 * A king's position with a dead flag that kill sets and nothing clears.
 */
package de.pelrozo.xcannon.game;

public class King extends Point2D {

    private boolean mDead = false;

    public final boolean isDead() {
        return mDead;
    }

    public final void kill() {
        mDead = true;
    }
}
