package de.pelrozo.xcannon.game;

/**
 * Axis-aligned box in world pixels; y grows upward, so top is the larger y.
 */
public final class Bounds {
    public int top;
    public int left;
    public int right;
    public int bottom;

    public Bounds(final int top, final int left, final int right, final int bottom) {
        this.top = top;
        this.left = left;
        this.right = right;
        this.bottom = bottom;
    }
}
