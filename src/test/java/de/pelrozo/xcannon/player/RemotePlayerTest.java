/*
 * Checks that a RemotePlayer acts out received turns one visible step at a time. A shot turn buys,
 * picks a cannon, swings the angle to its target and fires. A later end turn buys and hands the
 * turn back. Each step is driven by hand through RemoteTimerTask, and the angle and gold after
 * every step are compared as one string.
 */
package de.pelrozo.xcannon.player;

import static org.junit.Assert.*;

import de.pelrozo.xcannon.game.Castle;
import de.pelrozo.xcannon.game.TestBattle;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RemotePlayerTest {

    /** Stops the player's timer and runs its task by hand until done, noting each step. */
    private static List<String> perform(RemotePlayer r) {
        // Stops the real timer so that only this thread runs the task, one step per call.
        r.timer.cancel();
        List<String> steps = new ArrayList<String>();
        RemoteTimerTask task = new RemoteTimerTask(r);
        // The loop ends when the task clears r.timer, which marks the queued work as done. The
        // limit of 100 guards against a task that never finishes.
        for (int i = 0; r.timer != null && i < 100; i++) {
            task.run();
            steps.add(r.getAngle() + "/" + r.getCastle().getGold());
        }
        return steps;
    }

    @Test
    public void receivedTurnsArePerformedStepByStep() {
        TestBattle b = TestBattle.create(1, 2);
        b.endTurn();
        Castle c = b.getCastle(1);
        c.fireCannon(0);
        // A broken flag gives the flag purchase something to repair, which is checked after the
        // run.
        c.flag.mBroken = true;
        int gold = c.getGold(), balls = c.getBalls().size(), powder = c.getPowder();

        TurnData shot = new TurnData();
        shot.flagCount = 1;
        shot.ballCount = 1;
        shot.cannonIndex = 1;
        shot.angle = 30;
        shot.power = 70;
        TurnData end = new TurnData();
        end.powderCount = 1;
        ArrayDeque<TurnData> turns = new ArrayDeque<TurnData>();
        turns.add(shot);
        turns.add(end);
        RemotePlayer r = new RemotePlayer(b, 1, "R");
        r.setTurns(turns);
        assertEquals("copies are performed", 1, shot.flagCount);

        // flag, ball, cannon selection, then the angle in quarter steps, then the shot
        String s = "[-1/" + (gold - 100) + ", -1/G, 45/G, 42/G, 39/G, 37/G, 36/G, 35/G, 34/G, 33/G, 32/G, 31/G, 30/G, 30/G]";
        // Gold falls by 100 in the first step and by 50 more in the second. The angle starts at 45
        // and closes in on 30 by 3, 3, 2, then 1, and the last step at 30 is the shot.
        assertEquals(s.replace("G", "" + (gold - 150)), perform(r).toString());
        assertFalse(c.flag.mBroken);
        assertEquals(70, r.getPower());
        assertEquals(balls, c.getBalls().size());
        assertEquals(powder - 70, c.getPowder());
        assertNotNull("fired", b.getProjectile());
        // Only the end turn is left queued, because the shot ended this run.
        assertEquals(1, r.turns.size());

        b.settle();
        assertEquals(1, b.getTurnIndex()); // two shots per turn: the remote side goes on
        r.activate(); // as GameAct.startTurn does
        // The end turn takes 65 more gold (215 in all) and adds 100 powder, then ends the turn,
        // and the timer is cleared after two steps.
        assertEquals("[30/G, 30/G]".replace("G", "" + (gold - 215)), perform(r).toString());
        assertEquals(powder - 70 + 100, c.getPowder());
        assertEquals("the turn was ended", 0, b.getTurnIndex());
        assertTrue(r.turns.isEmpty());
    }
}
