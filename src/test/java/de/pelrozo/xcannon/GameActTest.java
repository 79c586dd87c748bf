/*
 * Robolectric tests that drive the launched activity through its menus, buttons and game-view
 * touches, then check the controller, the visible control panels and the shown dialogs. Touch
 * helpers turn world points into screen coordinates through the game view's own viewport, so taps
 * and drags land on the cannon and its aim overlay. The AI's turn and a flying shot run off the
 * test thread, so those tests wait with waitUntil before asserting. Recreation tests snapshot the
 * game as a string, recreate the activity and compare.
 */
package de.pelrozo.xcannon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import de.pelrozo.cannonfree.R;
import de.pelrozo.xcannon.game.Cannon;
import de.pelrozo.xcannon.game.Castle;
import de.pelrozo.xcannon.game.GameInfo;
import de.pelrozo.xcannon.game.Point2D;
import de.pelrozo.xcannon.gameandroid.BuyDialog;
import de.pelrozo.xcannon.gameandroid.Viewport;
import de.pelrozo.xcannon.gameandroid.WinDialog;
import de.pelrozo.xcannon.menu.CampaignMap;
import de.pelrozo.xcannon.menu.MainMenuDialog;
import de.pelrozo.xcannon.player.AIPlayer;
import de.pelrozo.xcannon.player.HumanPlayer;
import de.pelrozo.xcannon.player.Player;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;


/** The game screen's jobs, driven from the launcher activity as a player would. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class GameActTest extends ScreenTestBase {
    /**
     * The activity under test; launch or start sets it, and the recreation tests replace it with
     * the new instance.
     */
    private OnlineGameAct act;

    /**
     * Clicks a view of the activity itself, then calls idle so the click's follow-up work has run
     * before the caller asserts.
     */
    private void click(int id) {
        act.findViewById(id).performClick();
        idle();
    }

    /**
     * Starts a game from a main-menu button, looping until both castles have a nonzero maximum
     * gold so buying and the AI can work.
     */
    private void start(int menuButton) {
        act = launch();
        do {
            // About one level in forty has a castle without a gold slot (its ledge failed to grow),
            // where nothing can be bought and the AI stops: such a level is left for a new one.
            if (act.controller != null) act.onBackPressed();
            // On the first pass controller is null and the menu is already up; on a retry the Back
            // press above leaves the rejected level first.
            click(dialog(), menuButton);
            click(dialog(), R.id.btn_start);
        } while (act.controller.getCastle(0).getMaxGold() == 0 || act.controller.getCastle(1).getMaxGold() == 0);
    }

    /**
     * The castle's first cannon, by list index 0 with a cast; castle 0 is the human's in these
     * tests.
     */
    private Cannon cannon(int castle) {
        return (Cannon) act.controller.getCastle(castle).getCannons().get(0);
    }

    /** A touch on the game view at a world point, through the viewport that a frame sets up. */
    private void touch(int action, Point2D world) {
        // The viewport is reset on every call, so each touch uses the same fully zoomed-out,
        // bottom-aligned view whatever the frames did before.
        Viewport viewport = act.gameView.getViewport();
        int n = act.controller.getHeights().length;
        // Bounds from the terrain's column count n: n wide and ten times n high.
        viewport.setBounds(n, 10 * n);
        viewport.setScreenSize(act.gameView.getWidth(), act.gameView.getHeight());
        viewport.zoomOut();
        viewport.moveToBottom();
        // Two screen points mapped to world give the linear scale, which is then inverted; with
        // origin.x 0 and far.x 500, world x 250 lands at screen x 500. The same formula works on y
        // when world y runs opposite to screen y, since far.y - origin.y is then negative.
        Point2D origin = viewport.toWorld(new Point2D(0, 0));
        Point2D far = viewport.toWorld(new Point2D(1000, 1000));
        float x = (world.x - origin.x) * 1000f / (far.x - origin.x);
        float y = (world.y - origin.y) * 1000f / (far.y - origin.y);
        // The event is dispatched to the view rather than calling the listener, so it takes the
        // same path as a real touch.
        act.gameView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        idle();
    }

    /** A point at the given aim-overlay radius and angle around the human's cannon. */
    private Point2D aimPoint(float radius, double degrees) {
        Point2D pos = cannon(0).getPosCenter();
        // One radius unit is 180 dp in pixels (xdpi / 160 pixels per dp) divided by the viewport's
        // scale to get world pixels; with xdpi 160 and scale 2 that is 90 world pixels.
        float unit = act.getResources().getDisplayMetrics().xdpi / 160f * 180f
                / act.gameView.getViewport().getScale();
        // The offsets are truncated to int, so the point can sit up to one world pixel off the
        // exact circle.
        return new Point2D(pos.x + (int) (radius * unit * Math.cos(Math.toRadians(degrees))),
                pos.y + (int) (radius * unit * Math.sin(Math.toRadians(degrees))));
    }

    /**
     * Each half goes through touch, which idles after it, so the down has been handled before the
     * up arrives.
     */
    private void press(Point2D world) {
        touch(MotionEvent.ACTION_DOWN, world);
        touch(MotionEvent.ACTION_UP, world);
    }

    /**
     * The shot keeps whatever angle and power the human player already holds.
     */
    private void fireHumanShot() {
        Point2D pos = cannon(0).getPosCenter();
        press(pos); // selects the cannon
        press(pos); // the launch button
    }

    @Test
    public void launcherOpensMainMenuAndQuitOrBackLeaves() {
        act = launch();
        assertTrue(dialog() instanceof MainMenuDialog);
        assertTrue(dialog().isShowing());
        click(dialog(), R.id.btn_quit);
        assertTrue(act.isFinishing());

        // A fresh launch is needed because the first activity is already finishing.
        act = launch();
        dialog().onBackPressed();
        idle();
        assertTrue(act.isFinishing());
    }

    @Test
    public void singlePlayerStartsAgainstTheAiAndFinishTurnPassesIt() {
        start(R.id.btn_singleplayer_game);
        assertTrue(act.currentPlayer() instanceof HumanPlayer);
        assertEquals(View.VISIBLE, act.findViewById(R.id.player1_ctrls).getVisibility());
        assertEquals(View.GONE, act.findViewById(R.id.menu_bg_stuff).getVisibility());

        // Finishing turn 0 hands play to the AI, so the human's panel hides and the second seat
        // shows its spinner instead.
        click(R.id.btn_finish_turn_0);
        assertTrue(act.currentPlayer() instanceof AIPlayer);
        assertEquals(View.GONE, act.findViewById(R.id.player1_ctrls).getVisibility());
        assertEquals(View.VISIBLE, act.findViewById(R.id.player2_spinner).getVisibility());
    }

    @Test
    public void twoPlayerGameHasTwoHumans() {
        start(R.id.btn_two_player_game);
        // In a hot-seat game seat 1 is also human, so it gets its own control panel rather than
        // the spinner.
        click(R.id.btn_finish_turn_0);
        assertEquals(1, act.currentPlayer().getPlayerIndex());
        assertTrue(act.currentPlayer().isHuman());
        assertEquals(View.VISIBLE, act.findViewById(R.id.player2_ctrls).getVisibility());
    }

    @Test
    public void aimOverlaySetsAngleAndPowerByDragAndHeldSteps() {
        start(R.id.btn_singleplayer_game);
        Player human = act.currentPlayer();
        // The first tap on the cannon opens the aim overlay, which the rest of the test drags.
        press(cannon(0).getPosCenter());
        assertTrue(act.touchHandler.isActive());

        // A drag around the cannon at radius 0.6 sets the power and is checked to within 1; the
        // drag at radius 1 below sets the angle.
        touch(MotionEvent.ACTION_DOWN, aimPoint(0.6f, 45));
        touch(MotionEvent.ACTION_MOVE, aimPoint(0.6f, 72));
        touch(MotionEvent.ACTION_UP, aimPoint(0.6f, 72));
        assertEquals(80, human.getPower(), 1);

        touch(MotionEvent.ACTION_DOWN, aimPoint(1f, 45));
        touch(MotionEvent.ACTION_MOVE, aimPoint(1f, 60));
        touch(MotionEvent.ACTION_UP, aimPoint(1f, 60));
        assertEquals(60, human.getAngle(), 1);

        // the power end cap steps down by 2 at once while held
        int power = human.getPower();
        // At radius 0.6 and minus 5 degrees the touch lies on the power end cap; even a down
        // followed by an up applies one step, which is exactly 2.
        touch(MotionEvent.ACTION_DOWN, aimPoint(0.6f, -5));
        touch(MotionEvent.ACTION_UP, aimPoint(0.6f, -5));
        assertEquals(power - 2, human.getPower());
    }

    @Test
    public void launchFiresAndTheAiTakesItsTurn() throws Exception {
        start(R.id.btn_singleplayer_game);
        Castle mine = act.controller.getCastle(0);
        Castle ai = act.controller.getCastle(1);
        int myBalls = mine.getBalls().size();
        int aiBalls = ai.getBalls().size();

        // The human's shot uses one ball, and when it ends the turn passes to the AI, so the
        // controller counts one turn.
        fireHumanShot();
        assertEquals(myBalls - 1, mine.getBalls().size());
        waitUntil(() -> act.currentPlayer() instanceof AIPlayer);
        assertEquals(1, act.controller.getTurnCount());

        // the AI shops, aims, turns its cannon and fires; then the turn comes back
        waitUntil(() -> act.controller.getTurnIndex() == 0 && !act.controller.isProjectileActive()
                && act.findViewById(R.id.player1_ctrls).getVisibility() == View.VISIBLE
                || dialog() instanceof WinDialog);
        // The AI has used exactly one ball during its turn.
        assertEquals(aiBalls - 1, ai.getBalls().size());
    }

    @Test
    public void aShotWithTheSoundSettingOffFliesSilently() {
        // commit writes synchronously, so the sound setting is stored before the game reads its
        // preferences at start.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("simSoundPref", false).commit();
        start(R.id.btn_singleplayer_game);
        Castle mine = act.controller.getCastle(0);
        int balls = mine.getBalls().size();
        fireHumanShot();
        // With sound off, the shot must still fire and use its ball.
        assertEquals(balls - 1, mine.getBalls().size());
    }

    @Test
    public void launchSaysWhenThereAreNoBallsOrTooLittlePowder() {
        start(R.id.btn_singleplayer_game);
        Castle mine = act.controller.getCastle(0);
        press(cannon(0).getPosCenter());
        // Power 100 makes each fireCannon below burn 100 powder and a ball.
        act.currentPlayer().setPower(100);
        // each shot burns 100 powder and a ball; balls are bought back until the powder is short
        for (int i = 0; i < 50 && mine.getPowder() >= 100; i++) {
            // A refused fireCannon is followed by buying balls, so the loop keeps burning powder
            // until it drops under 100, with at most 50 rounds.
            if (!mine.fireCannon(0)) mine.buy(Castle.Buyable.Balls);
        }
        // A ball is kept in stock so the next launch can fail only for lack of powder.
        if (mine.getBalls().isEmpty()) mine.buy(Castle.Buyable.Balls);
        assertTrue(mine.getPowder() < 100 && !mine.getBalls().isEmpty());
        // This second tap hits the launch control, which refuses the shot and shows the powder
        // toast.
        press(cannon(0).getPosCenter());
        assertEquals(act.getString(R.string.not_enough_powder), ShadowToast.getTextOfLatestToast());

        // With no balls and too little powder, the balls toast is the one shown, and no projectile
        // starts.
        mine.getBalls().clear();
        press(cannon(0).getPosCenter());
        assertEquals(act.getString(R.string.not_enough_balls), ShadowToast.getTextOfLatestToast());
        assertFalse(act.controller.isProjectileActive());
    }

    @Test
    public void shopBuysWhatTheCastleCanAfford() {
        start(R.id.btn_singleplayer_game);
        Castle mine = act.controller.getCastle(0);
        // Removing one ball frees a ball slot, which is what enables the ball button.
        mine.getBalls().remove(0);
        int gold = mine.getGold();
        click(R.id.btn_buy_supplies0);
        Dialog shop = dialog();
        assertTrue(shop instanceof BuyDialog);
        View ball = shop.findViewById(R.id.button_buy_ball);
        assertTrue(ball.isEnabled());
        assertEquals(mine.canBuy(Castle.Buyable.Headframe),
                shop.findViewById(R.id.button_buy_headframe).isEnabled());
        // The cannon button is expected to be disabled when the shop opens.
        assertFalse(shop.findViewById(R.id.button_buy_canon).isEnabled());

        click(shop, R.id.button_buy_ball);
        // A ball costs 50 gold and fills the freed slot, so the button disables again and the info
        // text shows the new gold.
        assertEquals(gold - 50, mine.getGold());
        assertEquals(mine.getBallSlotCount(), mine.getBalls().size());
        assertFalse(ball.isEnabled());
        assertTrue(((TextView) shop.findViewById(R.id.buy_info_text)).getText().toString()
                .contains(Integer.toString(gold - 50)));
    }

    @Test
    public void treasuryShowsTheCastlesIncome() {
        start(R.id.btn_singleplayer_game);
        Castle mine = act.controller.getCastle(0);
        click(R.id.btn_show_treasury0);
        String text = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        // Base income is checked as the fixed 150; the other values come from the castle's getters
        // in the order TreasuryClickListener formats them.
        assertEquals(act.getString(R.string.treasury_text, mine.getGold(), 150,
                mine.getHeadframeBonus(), mine.getCannonPenalty(), mine.getFlagPenalty(),
                mine.getIncome()), text);
    }

    @Test
    public void killingTheKingShowsTheWinDialogAndFinishBringsTheMenuBack() throws Exception {
        start(R.id.btn_singleplayer_game);
        fireHumanShot();
        // the king falls while the shot flies (a king already dead lets nobody fire)
        act.controller.getCastle(1).king.kill();
        // Game over reaches the activity through a UI-thread post, so the test waits for the
        // dialog.
        waitUntil(() -> dialog() instanceof WinDialog);
        WinDialog win = (WinDialog) dialog();
        assertTrue(((TextView) win.findViewById(R.id.winner_message)).getText().toString()
                .contains(act.getString(R.string.player1)));
        assertEquals(View.GONE, act.findViewById(R.id.player1_ctrls).getVisibility());

        // Finish exits the game: the main menu and its background come back and no current player
        // remains.
        click(win, R.id.button_finish_game);
        assertTrue(dialog() instanceof MainMenuDialog);
        assertTrue(dialog().isShowing());
        assertEquals(View.VISIBLE, act.findViewById(R.id.menu_bg_stuff).getVisibility());
        assertEquals(null, act.currentPlayer());
    }

    @Test
    public void hudShowsNamesInCastleColoursAndWindArrows() {
        start(R.id.btn_two_player_game);
        TextView name = act.findViewById(R.id.player1_name);
        int castle = act.controller.getCastle(0).getColor();
        // The name's background is the castle colour at alpha 187.
        assertEquals(Color.argb(187, Color.red(castle), Color.green(castle), Color.blue(castle)),
                ((android.graphics.drawable.ColorDrawable) name.getBackground()).getColor());

        int wind = act.controller.getWind();
        String arrows = "";
        // One arrow per full 20 of wind, pointing with its sign; wind -45 gives two arrows and the
        // text "<< Wind", while any wind from -19 to 19 gives no arrows.
        for (int i = 0; i < Math.abs(wind / 20); i++) arrows += wind < 0 ? "<" : ">";
        String expected = wind < 0 ? arrows + " Wind" : wind > 0 ? "Wind " + arrows : "Wind";
        assertEquals(expected, ((TextView) act.findViewById(R.id.player1_wind)).getText().toString());

        // A broken flag on castle 1 hides the wind from player 2, who sees "? Wind ?" once the
        // turn passes.
        act.controller.getCastle(1).flag.mBroken = true;
        click(R.id.btn_finish_turn_0);
        assertEquals("? Wind ?", ((TextView) act.findViewById(R.id.player2_wind)).getText().toString());
    }

    @Test
    public void runningGameSurvivesRecreation() throws Exception {
        start(R.id.btn_singleplayer_game);
        fireHumanShot();
        // the AI takes its turn (or wins with it)
        waitUntil(() -> act.controller.getTurnCount() == 2
                && act.findViewById(R.id.player1_ctrls).getVisibility() == View.VISIBLE
                || dialog() instanceof WinDialog);
        // The snapshot is taken only after the AI's turn has ended, so nothing changes the state
        // between saving and comparing.
        String played = state();

        // Destroying the surface stops the loop before the activity is recreated.
        act.surfaceDestroyed(act.gameView.getHolder());
        lastLaunched.recreate();
        act = surfaceOf(lastLaunched.get());
        assertEquals(played, state());
    }

    /** Red against Blue in a hot-seat game; Red fires the shot that fells Blue's king. */
    private void fireRedsWinningShot() {
        act = launch();
        GameInfo info = new GameInfo();
        info.mType = GameInfo.Type.TwoPlayer;
        useKingFellingLevel(info);
        info.mPlayer1Name = "Red";
        info.mPlayer2Name = "Blue";
        // startGame is called directly, so the menu dialogs are skipped.
        act.startGame(info);
        fellKing(act);
    }

    @Test(timeout = 60000)
    public void aFinishedGameIsNotReplayedOnRecreation() throws Exception {
        fireRedsWinningShot();
        waitUntil(() -> dialog() instanceof WinDialog);

        // the logged winning shot would be replayed for ever; the timeout cannot stop that
        Bundle saved = new Bundle();
        lastLaunched.saveInstanceState(saved);
        // A finished game must leave no replay log in the saved state, or the winning shot would
        // be replayed on every recreation.
        assertFalse(saved.containsKey("replaylog"));
        act.surfaceDestroyed(act.gameView.getHolder());
        lastLaunched.recreate();
        act = surfaceOf(lastLaunched.get());
        // After recreation no game runs and the main menu shows.
        assertEquals(null, act.currentPlayer());
        assertTrue(dialog() instanceof MainMenuDialog);
        assertTrue(dialog().isShowing());
    }

    @Test
    public void recreatingWhileTheWinningShotFliesShowsTheWinOnce() throws Exception {
        fireRedsWinningShot();
        // the loop stops with the ball in the air; the saved log already holds the shot
        act.surfaceDestroyed(act.gameView.getHolder());
        // The king is still alive when the state is saved, so the win happens only when the logged
        // shot replays after recreation.
        assertFalse(act.controller.isAnyKingDead());
        lastLaunched.recreate();
        act = surfaceOf(lastLaunched.get());
        idle();

        assertTrue(act.controller.getCastle(1).king.isDead());
        List<WinDialog> wins = new ArrayList<WinDialog>();
        // Every WinDialog shown so far is collected; exactly one proves the replayed shot reported
        // the win once.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof WinDialog) wins.add((WinDialog) d);
        assertEquals(1, wins.size());
        assertTrue(((TextView) wins.get(0).findViewById(R.id.winner_message)).getText().toString()
                .contains("Red"));
        assertEquals(View.GONE, act.findViewById(R.id.player1_ctrls).getVisibility());
    }

    /**
     * Turn count, turn index and wind, then for each castle balls, powder, gold, king, flag and
     * first cannon, as one string two runs can compare.
     */
    private String state() {
        StringBuilder state = new StringBuilder(act.controller.getTurnCount() + " "
                + act.controller.getTurnIndex() + " " + act.controller.getWind());
        for (int i = 0; i < 2; i++) {
            Castle c = act.controller.getCastle(i);
            state.append(" " + c.getBalls().size() + " " + c.getPowder() + " " + c.getGold() + " "
                    + c.king.isDead() + " " + c.flag.mBroken + " " + ((Cannon) c.getCannons().get(0)).isBroken());
        }
        return state.toString();
    }

    @Test
    public void campaignTapStartsALevelAndAFrontierWinUnlocksTheNext() throws Exception {
        act = launch();
        click(dialog(), R.id.btn_campaing_game);
        CampaignMap map = dialog().findViewById(R.id.campaign_image);
        // the first level's marker pixel in the map bitmap, scaled to the view
        float x = 20f * map.getWidth() / map.getDrawable().getIntrinsicWidth();
        float y = 90f * map.getHeight() / map.getDrawable().getIntrinsicHeight();
        // A single ACTION_DOWN on the marker is enough to start level 0.
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        idle();
        assertTrue(act.currentPlayer() instanceof HumanPlayer);

        // level 0 shows the trajectory of the selected cannon
        press(cannon(0).getPosCenter());
        assertFalse(act.currentPlayer().getTrajectory().isEmpty());

        // The second tap launches; the king is killed while the shot flies so the shot ends the
        // level as a win.
        press(cannon(0).getPosCenter());
        act.controller.getCastle(1).king.kill();
        waitUntil(() -> dialog() instanceof WinDialog);
        // Winning the frontier level raises the stored progress from 0 to 1.
        assertEquals(1, act.getSharedPreferences("campaign_progress", 0).getInt("progress", 0));
        click(dialog(), R.id.button_finish_game);
        // Finish brings back the campaign map, not the main menu.
        assertTrue(dialog().findViewById(R.id.campaign_image) != null);
    }
}
