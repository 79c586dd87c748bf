/*
 * A mutable integer point, used as the base type for game positions, with distance methods and
 * equality by coordinates.
 */
package de.pelrozo.xcannon.game;

import java.io.Serializable;

public class Point2D implements Serializable {
    public int x;
    public int y;

    public Point2D() {
    }

    public Point2D(final int px, final int py) {
        this.x = px;
        this.y = py;
    }

    public Point2D(final Point2D other) {
        this.x = other.x;
        this.y = other.y;
    }

    public final double distanceTo(final Point2D o) {
        return Math.sqrt(squaredDistanceTo(o));
    }

    /**
     * Uses int arithmetic. distanceTo takes the square root of this value, so (0,0) to (3,4) gives
     * 25 here and 5 there.
     */
    public final int squaredDistanceTo(final Point2D o) {
        final int xDist = o.x - x;
        final int yDist = o.y - y;
        return xDist * xDist + yDist * yDist;
    }

    @Override
    public boolean equals(Object o)  {
        boolean result = false;

        if(o instanceof Point2D) {
            final Point2D other = (Point2D) o;
            result = x == other.x && y == other.y;
        }

        return result;
    }
}
