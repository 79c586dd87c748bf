/*
 * Checks the battle rules through TestBattle: turn passing and gold collection, wind steps, how a
 * shot's carving budget is shared between ground and castles, the end of the game when a king
 * dies, and buying a headframe. Each test builds its own battle and reads the outcome from the
 * battle's state and its event log.
 */
package de.pelrozo.xcannon.game;

import static org.junit.Assert.*;

import de.pelrozo.xcannon.game.Castle.Buyable;
import de.pelrozo.xcannon.player.HumanPlayer;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs under Robolectric, so the Android classes the game code uses are available in the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class BattleTest {

    @Test
    public void turnPassesAfterTheShotsPerTurnOrAForcedEndAndTheNextCastleCollects() {
        // The test expects the turn to pass only after the second shot.
        TestBattle b = TestBattle.create(3, 2);
        Castle next = b.getCastle(1);
        // Breaking the next castle's flag gives it something to buy, while balls are refused
        // because its stores are full.
        next.flag.mBroken = true;
        assertTrue(b.buy(Buyable.Flag, 1));
        assertFalse("full", b.buy(Buyable.Balls, 1));
        // Gold grows by the income but is capped at the maximum: 600 gold with 150 income and a
        // 720 cap gives 720.
        int expected = Math.min(next.getMaxGold(), next.getGold() + next.getIncome());
        assertTrue(expected > next.getGold());

        assertTrue(b.fire(0));
        b.settle();
        assertEquals(0, b.getTurnIndex());
        assertTrue(b.fire(0));
        b.settle();
        // "a>b" records a turn passing from castle a to castle b, so the first settled shot keeps
        // the turn with 0 and the second hands it to 1.
        assertEquals(Arrays.asList("fired", "0>0", "fired", "0>1"), b.events);
        assertEquals(1, b.getTurnIndex());
        assertEquals(2, b.getTurnCount());
        assertEquals(expected, next.getGold());

        // Ending the turn by force passes it back without a shot and adds a fifth event.
        b.endTurn();
        assertEquals("1>0", b.events.get(4));
        assertEquals(0, b.getTurnIndex());
        assertEquals(3, b.getTurnCount());
    }

    @Test
    public void windMovesInStepsOf20WithinPlusMinus100() {
        TestBattle b = TestBattle.create(5, 1);
        int min = 0, max = 0;
        // 300 turns are enough for the wind to reach both ends; the turn index alternates 0, 1, 0
        // along the way.
        for (int i = 0; i < 300; i++) {
            int w = b.getWind();
            assertTrue("wind " + w, w >= -100 && w <= 100 && w % 20 == 0);
            min = Math.min(min, w);
            max = Math.max(max, w);
            assertEquals(i % 2, b.getTurnIndex());
            b.endTurn();
        }
        assertEquals(-100, min);
        assertEquals(100, max);
    }

    /** Flat ground 100 high; a 32x32 solid castle sunk into it and one standing on it at 160. */
    private static TestBattle carvingWorld() {
        // Every column is 100 high, with a grid one row taller than that height.
        LevelData d = new LevelData(null);
        d.heights = new int[400];
        d.terrain = new BitGrid(400, 101);
        for (int x = 0; x < 400; x++) {
            d.heights[x] = 100;
            d.terrain.setColumn(x, 100);
        }
        // The left castle's 32-pixel mask spans y 80 to 111, so it overlaps the ground height of
        // 100; the right one at 160 does not.
        d.leftCastle = new Castle(new Point2D(150, 80), 4, 4, false);
        d.rightCastle = new Castle(new Point2D(250, 160), 4, 4, true);
        d.leftCastle.rebuild();
        d.rightCastle.rebuild();
        d.leftMask = solid();
        d.rightMask = solid();
        return TestBattle.of(d);
    }

    private static BitGrid solid() {
        BitGrid g = new BitGrid(32, 32);
        // Sixteen calls at offsets 0, 8, 16 and 24 on both axes cover the whole 32 by 32 grid.
        for (int i = 0; i < 32; i += 8) for (int j = 0; j < 32; j += 8) g.setBlock8(i, j);
        return g;
    }

    private static int count(BitGrid g) {
        int n = 0;
        for (int y = 0; y < g.getHeight(); y++) for (int x = 0; x < g.getWidth(); x++) if (g.isSet(x, y)) n++;
        return n;
    }

    /** A projectile of speed 210 (carving budget 100) that moved from (x, fromY) down to (x, toY). */
    private static Projectile falling(int x, int fromY, int toY, int steps) {
        Projectile p = new Projectile(new Point2D(x, fromY), 90, 30, false);
        p.setPosition(new Point2D(x, toY));
        // The step count decides whether collisions are checked at all: five steps give none and
        // six do.
        p.stepCount = steps;
        return p;
    }

    @Test
    public void aShotCarvesTerrainThenCastlesWithinOneBudget() {
        TestBattle b = carvingWorld();
        // Bit counts before any shot, so each later check measures what was carved.
        int terrain = count(b.terrain), low = count(b.castleMasks[0]), high = count(b.castleMasks[1]);

        b.projectile = falling(166, 140, 60, 5);
        assertFalse("no collisions in the first steps", b.resolveCollisions());
        assertEquals(terrain, count(b.terrain));
        assertEquals(low, count(b.castleMasks[0]));

        // through the sunk castle into the ground: the ground, carved first, uses up the budget
        Projectile p = falling(166, 140, 60, 6);
        b.projectile = p;
        assertEquals(210, p.getIntegerSpeed());
        assertTrue(b.resolveCollisions());
        int carved = terrain - count(b.terrain);
        // The ground is carved first and takes at least the 100 budget but less than 140, and the
        // castle above it keeps every pixel.
        assertTrue("carved " + carved, carved >= 100 && carved < 140);
        assertEquals(low, count(b.castleMasks[0]));
        assertTrue(p.hit);
        // After the hit the projectile has less than a tenth of its speed left.
        assertTrue(p.isMovingSlowerThan(210 / 10));

        // 40 and more above the ground the terrain is left alone and the castle gets the budget
        terrain = count(b.terrain);
        p = falling(266, 200, 150, 6);
        b.projectile = p;
        assertTrue(b.resolveCollisions());
        assertEquals(terrain, count(b.terrain));
        carved = high - count(b.castleMasks[1]);
        assertTrue("carved " + carved, carved >= 100 && carved < 140);
        assertTrue(p.hit);
        assertEquals(266, p.getX());
        // The resting point is given back in world coordinates, inside the right castle's
        // 32-pixel-high box from 160.
        assertTrue("moved back to world space: " + p.getY(), p.getY() >= 160 && p.getY() < 192);
    }

    @Test
    public void aKingHitInFlightEndsTheGameForTheOtherSide() {
        TestBattle b = TestBattle.create(3, 1);
        Castle target = b.getCastle(1);
        assertTrue(b.fire(0));
        for (int i = 0; i < 6; i++) b.update();
        // Six updates get the ball out of its own castle first; it is then moved onto the target
        // king's sprite.
        b.getProjectile().setPosition(new Point2D(target.king.x + 8, target.king.y + 8));
        b.update();
        assertTrue(target.king.isDead());
        assertTrue(b.isAnyKingDead());
        b.settle();
        // Forty more frames show the win event is logged once, and neither the turn nor the count
        // moves after a king dies.
        for (int i = 0; i < 40; i++) b.update(); // the game-over report comes once
        assertEquals(Arrays.asList("fired", "won 0"), b.events);
        assertEquals(0, b.getTurnIndex());
        assertEquals(0, b.getTurnCount());
        // A new human player cannot fire once the game is over.
        assertFalse(new HumanPlayer(b, null, 0, "A").fire());
    }

    /** Ground pixels in the 33x120 box above the left headframe's foot. */
    private static int shaft(TestBattle b) {
        Headframe h = b.getCastle(0).headframe;
        int n = 0;
        // 33 columns from h.x to h.x + 32 inclusive, and 120 rows cut off at the grid's height.
        for (int x = h.x; x <= h.x + 32; x++) for (int y = h.y; y < h.y + 120 && y < b.terrain.getHeight(); y++) if (b.terrain.isSet(x, y)) n++;
        return n;
    }

    @Test
    public void aBoughtHeadframeClearsItsShaftAndPaysIncome() {
        TestBattle b = TestBattle.create(3, 1);
        Castle c = b.getCastle(0);
        assertTrue(shaft(b) > 0);
        int gold = c.getGold(), income = c.getIncome();
        assertTrue(b.buy(Buyable.Headframe, 0));
        // A headframe costs 700 gold and adds 120 income, it clears its shaft, and a second one is
        // refused.
        assertEquals(gold - 700, c.getGold());
        assertEquals(income + 120, c.getIncome());
        assertEquals(0, shaft(b));
        assertFalse(b.buy(Buyable.Headframe, 0));
    }
}
