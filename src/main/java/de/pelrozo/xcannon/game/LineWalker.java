/*
 * Walks an integer line from a start pixel to an end pixel, Bresenham style. getX and getY give
 * the current pixel, which begins at the start, and each step moves one pixel, possibly
 * diagonally.
 */
package de.pelrozo.xcannon.game;

public final class LineWalker {

    private int dxAbs;
    private int dyNeg;
    private int curX, curY;
    private int endX, endY;
    private int stepX, stepY;
    private int error;

    public LineWalker(final int sx, final int sy, final int ex, final int ey) {
        reset(sx,sy,ex,ey);
    }

    public final int getX() {
        return curX;
    }

    public final void reset(final int sx, final int sy, final int ex, final int ey) {
        dxAbs = Math.abs(ex-sx);
        stepX = sx < ex ? 1 : -1;
        dyNeg = -Math.abs(ey-sy);
        stepY = sy < ey ? 1 : -1;
        error = dxAbs + dyNeg;
        curX = sx;
        curY = sy;
        endX = ex;
        endY = ey;
    }

    public final int getY() {
        return curY;
    }

    /**
     * Returns false once the end is reached; otherwise the error term decides whether x, y or both
     * advance.
     */
    public final boolean step() {
        if ((curX == endX) && (curY == endY))
            return false;

        final int e2 = 2 * error;
        if ( e2 > dyNeg ) {
            error += dyNeg;
            curX += stepX;
        }
        if ( e2 < dxAbs ) {
            error += dxAbs;
            curY += stepY;
        }

        return true;
    }
}
