package de.pelrozo.xcannon;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import de.pelrozo.xcannon.game.GameInfo;
import de.pelrozo.xcannon.player.Player;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Launches the app's activity as a device would and drives its dialogs and threads. */
public abstract class ScreenTestBase {
    private final List<OnlineGameAct> launched = new ArrayList<OnlineGameAct>();
    protected ActivityController<OnlineGameAct> lastLaunched;

    @After
    public void stopLoops() {
        for (OnlineGameAct act : launched) act.surfaceDestroyed(act.gameView.getHolder());
    }

    protected OnlineGameAct launch() {
        lastLaunched = Robolectric.buildActivity(OnlineGameAct.class).setup();
        return surfaceOf(lastLaunched.get());
    }

    /** The surface is the device's part: it starts the render loop. */
    protected OnlineGameAct surfaceOf(OnlineGameAct act) {
        act.surfaceCreated(act.gameView.getHolder());
        launched.add(act);
        return act;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    /** The level, seed 5 in a small world, on which fellKing's shot fells the other king. */
    protected static void useKingFellingLevel(GameInfo info) {
        info.mRandomSeed = 5;
        info.mWorldSize = GameInfo.WorldSize.Small;
    }

    /** The current player's first shot at 70 degrees and power 92 from its first cannon. */
    protected static void fellKing(OnlineGameAct act) {
        Player player = act.currentPlayer();
        player.setCannonIndex(0);
        player.setAngle(70);
        player.setPower(92);
        assertTrue(player.fire());
    }

    protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 120000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            Thread.sleep(20);
        }
    }
}
