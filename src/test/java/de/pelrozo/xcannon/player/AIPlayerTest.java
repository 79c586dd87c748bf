/*
 * Tests AIPlayer against TestBattle levels with its timer stopped, calling shopForCastle and the
 * static onTimerTick directly so each decision can be checked in turn. The shopping test walks one
 * castle through falling gold and stores and checks which purchase each gold tier makes. The
 * aiming test follows the state from Aiming through AdjustCannon to Exit, then flies the shot to
 * measure how near it passes the chosen target.
 */
package de.pelrozo.xcannon.player;

import static org.junit.Assert.*;

import de.pelrozo.xcannon.game.Cannon;
import de.pelrozo.xcannon.game.Castle;
import de.pelrozo.xcannon.game.Castle.Buyable;
import de.pelrozo.xcannon.game.GameInfo.AILevel;
import de.pelrozo.xcannon.game.Point2D;
import de.pelrozo.xcannon.game.Projectile;
import de.pelrozo.xcannon.game.TestBattle;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AIPlayerTest {

    /** The AI on castle 1 at the start of its turn, its timer stopped so the test drives the ticks. */
    private static AIPlayer ai(TestBattle b, TurnHistory log, AILevel level) {
        AIPlayer ai = new AIPlayer(b, log, "AI", level);
        ai.activate();
        ai.deactivate();
        return ai;
    }

    private static Cannon cannon(Castle c, int i) {
        return (Cannon) c.getCannons().get(i);
    }

    @Test
    public void shoppingFollowsTheGoldTiers() {
        TestBattle b = TestBattle.create(1, 1);
        Castle c = b.getCastle(1);
        // Castle 1 starts at its full 1200 gold, the top tier.
        assertEquals(1200, c.getMaxGold());
        assertFalse("the easy AI buys no headframe", ai(b, null, AILevel.Easy).shopForCastle());
        AIPlayer ai = ai(b, null, AILevel.Normal);

        // 90% and more: a broken cannon comes before the missing headframe
        cannon(c, 1).breakCannon();
        // The repair costs 300 here, 1200 down to 900, and the same again later when 400 falls to
        // 100.
        assertTrue(ai.shopForCastle());
        assertFalse(cannon(c, 1).isBroken());
        assertEquals(900, c.getGold());
        assertEquals(1, ai.turn.cannonCount);

        // over 40%: stores under half, then the flag
        for (int i = 0; i < 9; i++) c.fireCannon(0);
        c.flag.mBroken = true;
        assertTrue(ai.shopForCastle());
        assertFalse(c.flag.mBroken);
        c.fireCannon(0);
        assertTrue(ai.shopForCastle());
        assertEquals(9, c.getBalls().size());
        assertEquals(750, c.getGold());
        assertFalse(ai.shopForCastle());

        // 40% and less: only balls or powder under 20%, or a cannon when none works
        assertTrue(b.buy(Buyable.Headframe, 1));
        for (int i = 0; i < 6; i++) c.fireCannon(0);
        assertTrue(ai.shopForCastle());
        assertEquals(4, c.getBalls().size());
        assertEquals(0, c.getGold());
        // Two collections give 400 gold in total.
        c.collectGold();
        c.collectGold();
        assertEquals(400, c.getGold());
        cannon(c, 0).breakCannon();
        assertFalse("one cannon still works", ai.shopForCastle());
        cannon(c, 1).breakCannon();
        assertTrue(ai.shopForCastle());
        assertEquals(100, c.getGold());
        assertFalse(ai.shopForCastle());
        // The turn counters sum every purchase this AI made during the test.
        assertEquals(2, ai.turn.cannonCount);
        assertEquals(1, ai.turn.flagCount);
        assertEquals(2, ai.turn.ballCount);
        assertEquals(0, ai.turn.headframeCount);
    }

    @Test
    public void aimingTurnsTheCannonStepByStepAndFiresCloserTheHarderTheLevel() {
        long[] closest = new long[3];
        // Eight seeds times each level, summing per level how near the shot passed its target.
        for (long seed = 1; seed <= 8; seed++) {
            for (AILevel level : AILevel.values()) {
                TestBattle b = TestBattle.create(seed, 1);
                // Ending the first turn hands play to castle 1, the AI's castle.
                b.endTurn();
                TurnHistory log = new TurnHistory(new de.pelrozo.xcannon.game.GameInfo());
                AIPlayer ai = ai(b, log, level);
                ai.state = AIPlayer.State.Aiming;
                // One tick in Aiming picks a target, stored first in the history, together with an
                // angle in 10..90 and a power in 10..100.
                AIPlayer.onTimerTick(ai);
                assertEquals(AIPlayer.State.AdjustCannon, ai.state);
                Point2D target = (Point2D) ai.getHistory().get(0);
                assertTrue(ai.angle >= 10 && ai.angle <= 90 && ai.power >= 10 && ai.power <= 100);
                while (ai.state == AIPlayer.State.AdjustCannon) {
                    int before = ai.getAngle(), diff = ai.angle - before;
                    AIPlayer.onTimerTick(ai);
                    // Each tick turns the cannon by a quarter of the remaining angle difference,
                    // or by one degree when that quarter truncates to zero: 37 left moves 9, 3
                    // left moves 1, -2 left moves -1.
                    if (diff != 0) assertEquals(diff / 4 != 0 ? diff / 4 : Integer.signum(diff), ai.getAngle() - before);
                }
                assertEquals(ai.power, ai.getPower());
                // Once aimed, the next tick fires and logs the chosen angle and power.
                AIPlayer.onTimerTick(ai);
                assertEquals(AIPlayer.State.Exit, ai.state);
                TurnData shot = (TurnData) log.getLastTurns(1).peek();
                assertEquals(ai.angle, shot.angle);
                assertEquals(ai.power, shot.power);

                long best = Long.MAX_VALUE;
                int x = 0;
                // Updates the battle until the projectile is gone, keeping the smallest squared
                // distance to the target and the last x.
                for (Projectile p; (p = b.getProjectile()) != null; b.update()) {
                    best = Math.min(best, p.closestDistanceSq(target.x, target.y));
                    x = p.getX();
                }
                // The hard AI's shot must end in the left half, the side of castle 0.
                if (level == AILevel.Hard) assertTrue("seed " + seed + " lands at " + x, x < b.getHeights().length / 2);
                closest[level.ordinal()] += (long) Math.sqrt(best);
            }
        }
        // Summed over the 8 seeds, the level at ordinal 2, reported as hard, must miss by less
        // than ordinal 0 and by under 80 pixels on average.
        assertTrue(closest[2] < closest[0]);
        assertTrue("hard misses by " + closest[2] / 8 + " on average", closest[2] / 8 < 80);
    }
}
