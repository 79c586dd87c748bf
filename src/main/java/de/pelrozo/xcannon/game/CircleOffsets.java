package de.pelrozo.xcannon.game;

import java.util.ArrayList;
import java.util.Iterator;

public final class CircleOffsets {

    /**
     * Midpoint circle ring of offsets around the origin, as Point2D. Eightfold symmetry adds
     * duplicates on the axes and diagonals.
     */
    public static ArrayList circlePoints(final int radius) {
        int y = 0;
        int x = radius;
        // Decision value: negative keeps x, otherwise x moves one step inward.
        int p = 1 - radius;
        final ArrayList points = new ArrayList();
        while (x >= y) {

            points.add(new Point2D(x, y));
            points.add(new Point2D(y, x));

            points.add(new Point2D(-x, y));
            points.add(new Point2D(-y, x));

            points.add(new Point2D(-x, -y));
            points.add(new Point2D(-y, -x));

            points.add(new Point2D(x, -y));
            points.add(new Point2D(y, -x));

            y++;
            if (p < 0) {
                p = p + (2 * y) + 1;
            } else {
                p = p + (2 * y) - (2 * (x - 1)) + 2;
                x--;
            }
        }

        // add some missing points that prevent through shots, but only
        // those that are not "on the other side" of line between existing points
        final ArrayList toAdd = new ArrayList();
        // Bevel pass. If neither the inward x neighbour nor the outward y neighbour exists, add
        // the inward x neighbour. This closes the diagonal gaps that a line could slip through. A
        // y of 0 counts as negative.
        for(final Iterator it = points.iterator();it.hasNext();) {
            final Point2D p2d = (Point2D)it.next();

            // do +1 or -1 in the steep direction, and only
            // add if the beveled point does not already exist
            final int xd =   p2d.x > 0 ? 1 : -1;
            final int yd =   p2d.y > 0 ? 1 : -1;

            if (  !containsPoint(p2d.x - xd,p2d.y,points)
               && !containsPoint(p2d.x,  p2d.y + yd,points)) {
                toAdd.add(new Point2D(p2d.x - xd,p2d.y));
            }
        }

        // Added only after the scan, so every check sees the original ring alone; toAdd may hold
        // duplicates.
        points.addAll(toAdd);
        return points;
    }

    /**
     * Linear scan, so the bevel pass is quadratic in ring size.
     */
    private static boolean containsPoint(final int x,final int y,final ArrayList al) {
        for(final Iterator it = al.iterator();it.hasNext();) {
            final Point2D p = (Point2D)it.next();
            if ((p.x == x) && (p.y == y)) {
                return true;
            }
        }
        return false;
    }
}
