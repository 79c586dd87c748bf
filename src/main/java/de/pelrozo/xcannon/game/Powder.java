/*
 * A position with an explosion state that starts at 0.
 */
package de.pelrozo.xcannon.game;

public class Powder extends Point2D {
    public int mExplosionState = 0;
    
    public Powder() {
    }
}
