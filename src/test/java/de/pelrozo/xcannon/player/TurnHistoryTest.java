/*
 * Checks the turn log in two ways. The first test writes a log with a fully set GameInfo and two
 * turns to bytes, reads it back, and compares the info, turn count, bytes and returned last turns.
 * The second test plays six turns with two HumanPlayer objects that share one log. It then
 * rebuilds the log from its bytes, replays it into a fresh battle made from the restored info, and
 * expects the same snapshot as the live game.
 */
package de.pelrozo.xcannon.player;

import static org.junit.Assert.*;

import de.pelrozo.xcannon.game.Castle;
import de.pelrozo.xcannon.game.GameInfo;
import de.pelrozo.xcannon.game.TestBattle;
import java.util.Arrays;
import java.util.Deque;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The replay log: bytes out and back in, and a replay reaching the played state. */
@RunWith(RobolectricTestRunner.class)
public class TurnHistoryTest {

    /**
     * Joins every GameInfo field the tests set into one string, so two infos can be compared field
     * by field in one assertion.
     */
    private static String fields(GameInfo i) {
        return i.mType + " " + i.mRandomSeed + " " + i.mWorldSize + " " + i.mAILevel + " " + i.mLevelType + " " + Arrays.toString(i.mCastleSize)
                + " " + i.mTrajectoryHelp + " " + i.mShotsPerTurn + " " + i.mPlayer1Name + " " + i.mPlayer2Name;
    }

    @Test
    public void bytesCarryTheGameInfoAndEveryTurn() {
        GameInfo info = new GameInfo();
        info.mType = GameInfo.Type.Online;
        info.mRandomSeed = 9876543;
        info.mWorldSize = GameInfo.WorldSize.Big;
        info.mAILevel = GameInfo.AILevel.Hard;
        info.mLevelType = GameInfo.LevelType.RockyDesert;
        info.mCastleSize = new GameInfo.CastleSize[] { GameInfo.CastleSize.Huge, GameInfo.CastleSize.Big };
        info.mTrajectoryHelp = true;
        info.mShotsPerTurn = 3;
        info.mPlayer1Name = "Anne";
        info.mPlayer2Name = "Bert";
        TurnHistory log = new TurnHistory(info);
        TurnData t = new TurnData();
        t.ballCount = 1;
        t.cannonCount = 2;
        t.powderCount = 3;
        t.flagCount = 4;
        t.headframeCount = 5;
        t.cannonIndex = 1;
        t.angle = 88;
        t.power = 100;
        log.addTurn(t);
        // t is reused for the second turn, yet the read-back turns show that the first one kept
        // cannonIndex 1 and angle 88.
        t.cannonIndex = Byte.MAX_VALUE; // an ended turn; the logged copy keeps 1
        t.angle = 7;
        log.addTurn(t);

        byte[] bytes = log.toBytes();
        TurnHistory back = new TurnHistory(bytes);
        assertEquals(fields(info), fields(back.getInfo()));
        assertEquals(2, back.getTurnCount());
        // Writing the read-back log again gives the same bytes, so reading loses nothing.
        assertArrayEquals(bytes, back.toBytes());

        // The last two turns come back oldest first: a is the first logged turn and b is the
        // second.
        Deque last = back.getLastTurns(2);
        TurnData a = (TurnData) last.poll(), b = (TurnData) last.poll();
        assertEquals(5, a.headframeCount);
        assertEquals(1, a.cannonIndex);
        assertEquals(88, a.angle);
        assertEquals(Byte.MAX_VALUE, b.cannonIndex);
        assertEquals(7, b.angle);
        assertEquals(7, ((TurnData) back.getLastTurns(1).peek()).angle);
        // Asking for more turns than were logged gives null rather than a shorter deque.
        assertNull(back.getLastTurns(3));
    }

    @Test
    public void replayingTheLogReachesThePlayedState() {
        GameInfo info = new GameInfo();
        info.mType = GameInfo.Type.TwoPlayer;
        info.mRandomSeed = 12;
        info.mShotsPerTurn = 2;
        TurnHistory log = new TurnHistory(info);
        TestBattle live = TestBattle.create(info);
        String start = live.snapshot();
        HumanPlayer[] p = { new HumanPlayer(live, log, 0, "A"), new HumanPlayer(live, log, 1, "B") };
        // Each row is player, cannon, angle, power, and a cannon of -1 ends the turn without a
        // shot. With two shots per turn, player 0 fires twice, player 1 fires once and ends early,
        // then player 0 fires twice again.
        int[][] shots = { { 0, 0, 50, 75 }, { 0, 1, 35, 95 }, { 1, 0, 60, 85 }, { 1, -1 }, { 0, 1, 40, 100 }, { 0, 0, 70, 60 } };
        for (int[] s : shots) {
            Player player = p[s[0]];
            assertEquals(s[0], live.getTurnIndex());
            player.activate(); // as GameAct.startTurn does after every advance
            player.buy(Castle.Buyable.Balls);
            if (s[1] < 0) {
                player.sendEndTurn();
                continue;
            }
            player.setCannonIndex(s[1]);
            player.setAngle(s[2]);
            player.setPower(s[3]);
            assertTrue(player.fire());
            live.settle();
        }
        // The game must have moved from its start, or the final comparison would also pass for two
        // untouched battles.
        assertNotEquals(start, live.snapshot());
        // Every shot and the one end turn each add one logged turn, six in all.
        assertEquals(shots.length, log.getTurnCount());

        TurnHistory restored = new TurnHistory(log.toBytes());
        TestBattle again = TestBattle.create(restored.getInfo());
        // replay is called until the new battle has as many turns as the log, and the limit of 20
        // calls stops a replay that no longer advances.
        for (int i = 0; i < 20 && again.getTurnCount() < restored.getTurnCount(); i++) restored.replay(again);
        assertEquals(live.snapshot(), again.snapshot());
    }
}
