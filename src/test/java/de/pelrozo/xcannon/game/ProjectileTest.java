/*
 * Checks the line stepping that projectile segments are walked with, then Projectile's flight
 * arithmetic and its segment-based hit tests, comparing floats against hand-computed values. The
 * expected numbers imply velocity components of power * 7 times the cosine and sine of the angle,
 * a 34 ms step, and a vertical loss of 13.6 per step.
 */
package de.pelrozo.xcannon.game;

import static org.junit.Assert.*;

import org.junit.Test;

/** The flight and the line walking that collisions and hit tests rest on. */
public class ProjectileTest {

    @Test
    public void lineWalkerVisitsEveryPointOfALineInAllOctants() {
        // Ends in all eight octants, on both axes, on a diagonal and at zero length, given as
        // offsets from the start (10, 20).
        int[][] ends = { { 7, 3 }, { 3, 7 }, { -3, 7 }, { -7, 3 }, { -7, -3 }, { -3, -7 }, { 3, -7 }, { 7, -3 }, { 5, 0 }, { 0, -5 }, { 4, 4 }, { 0, 0 } };
        // One walker is reused throughout, so reset must fully replace the previous line's state.
        LineWalker w = new LineWalker(0, 0, 0, 0);
        for (int[] e : ends) {
            w.reset(10, 20, 10 + e[0], 20 + e[1]);
            int x = w.getX(), y = w.getY(), points = 1;
            assertEquals(10, x);
            assertEquals(20, y);
            while (w.step()) {
                int dx = w.getX() - x, dy = w.getY() - y;
                assertTrue("one pixel per step", Math.abs(dx) <= 1 && Math.abs(dy) <= 1 && (dx != 0 || dy != 0));
                assertTrue("toward the end", dx * e[0] >= 0 && dy * e[1] >= 0);
                x = w.getX();
                y = w.getY();
                points++;
            }
            assertEquals(10 + e[0], x);
            assertEquals(20 + e[1], y);
            // A line visits one point per pixel along its longer axis plus the start: (7, 3) gives
            // 8 points, (0, 0) just 1.
            assertEquals(Math.max(Math.abs(e[0]), Math.abs(e[1])) + 1, points);
            // Once finished, further steps report false and leave the position unchanged.
            assertFalse(w.step());
            assertEquals(x, w.getX());
        }
    }

    @Test
    public void flightMovesBeforeGravityAndWindAndMirrorsForTheRightCastle() {
        Projectile p = new Projectile(new Point2D(100, 50), 60, 20, false);
        assertEquals(70f, p.getVelocityX(), 0.001f); // 20 * 7 * cos 60
        assertEquals(121.23f, p.getVelocityY(), 0.01f); // 20 * 7 * cos 30
        assertEquals(139, p.getIntegerSpeed()); // 139.997 pixels per second, truncated
        // One step with wind 10 first moves the position with the old velocity, 70 * 0.034 = 2.38
        // to x 102.38; only then does vy drop by 13.6 and vx gain 10 * 0.034 = 0.34.
        p.step(10);
        assertEquals(102.38f, p.getExactX(), 0.001f);
        assertEquals(54.12182f, p.getExactY(), 0.001f);
        assertEquals(100, p.getPrevX());
        assertEquals(50, p.getPrevY());
        assertEquals(121.23f - 13.6f, p.getVelocityY(), 0.01f);
        assertEquals(70.34f, p.getVelocityX(), 0.001f);

        Projectile m = new Projectile(new Point2D(100, 50), 60, 20, true);
        // The right-castle shot mirrors x only: 100 - 2.38 = 97.62, with the same y.
        m.step(0);
        assertEquals(97.62f, m.getExactX(), 0.001f);
        assertEquals(p.getExactY(), m.getExactY(), 0.001f);

        // the flight rises and falls back to its start height, and the wind only bends it
        Projectile still = new Projectile(new Point2D(100, 50), 45, 50, false);
        Projectile windy = new Projectile(new Point2D(100, 50), 45, 50, false);
        // The loop steps until the integer y is back at or below 50 and tracks the highest integer
        // y of the windless shot; wind -20 must leave y untouched and only pull x back.
        int top = 50;
        do {
            still.step(0);
            windy.step(-20);
            top = Math.max(top, still.getY());
        } while (still.getY() > 50);
        assertEquals("apex: 247.5 up, 13.6 less each 34 ms step", 80, top - 50);
        assertEquals(still.getExactY(), windy.getExactY(), 0.001f);
        assertTrue(windy.getExactX() < still.getExactX());
    }

    @Test
    public void hitTestsUseTheWalkedSegmentAndItsPaddedBounds() {
        // Angle 0 and power 10 give a purely horizontal speed of 70, and moving to (20, 4) makes
        // the walked segment run from (0, 0) to (20, 4).
        Projectile p = new Projectile(new Point2D(0, 0), 0, 10, false);
        p.setPosition(new Point2D(20, 4));
        // At x 10 the segment is at y 2, giving 2 squared = 4; (-3, -4) is nearest the start,
        // giving 9 + 16 = 25.
        assertEquals("nearest point of the segment", 4, p.closestDistanceSq(10, 0));
        assertEquals(25, p.closestDistanceSq(-3, -4));
        assertEquals(0, p.closestDistanceSq(20, 4));
        // The bounds are the segment padded by 6 on every side: y from 0 - 6 to 4 + 6, x from -6
        // to 20 + 6.
        Bounds b = p.getBounds();
        assertEquals(10, b.top);
        assertEquals(-6, b.bottom);
        assertEquals(-6, b.left);
        assertEquals(26, b.right);

        assertEquals(70, p.getIntegerSpeed());
        // Scaling by 50 halves the speed to 35, and the slower-than check is strict, so 35 is not
        // slower than 35.
        p.scaleVelocity(50);
        assertEquals(35, p.getIntegerSpeed());
        assertFalse(p.isMovingSlowerThan(35));
        assertTrue(p.isMovingSlowerThan(36));
    }
}
