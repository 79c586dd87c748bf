/*
 * Drives the launcher activity through its menu dialogs with the ScreenTestBase helpers and checks
 * online play, campaign rewards and sign-in against the games services' test doubles. Each sign-in
 * is answered by taking the activity's pending sign-in intent and feeding it a result. One test
 * runs two activities in the same process, and both see the same match through
 * TurnBasedMultiplayer.loadMatches. The game runs on its own loop, so outcomes such as a win
 * dialog or a handed-over turn are polled with waitUntil instead of being asserted at once.
 */
package de.pelrozo.xcannon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer;
import com.google.example.games.basegameutils.GameHelper;

import de.pelrozo.cannonfree.R;
import de.pelrozo.xcannon.gameandroid.WinDialog;
import de.pelrozo.xcannon.menu.CampaignMap;
import de.pelrozo.xcannon.menu.MainMenuDialog;
import de.pelrozo.xcannon.player.Player;
import de.pelrozo.xcannon.player.RemotePlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/** Sign-in, an online match between two activities, achievements and the leaderboard. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class OnlineGameActTest extends ScreenTestBase {
    /** Answers the account choice that sign-in started. */
    private static void signIn(OnlineGameAct act, String account) {
        // Takes the oldest pending started intent off the shadow's queue, so this only works right
        // after something has asked for sign-in.
        Intent request = shadowOf(act).getNextStartedActivity();
        assertEquals(GameHelper.ACTION_SIGN_IN, request.getAction());
        // Answers with the account name as an extra; the activity takes it as its player id, as
        // twoPlayersPlayOneMatch checks.
        shadowOf(act).receiveResult(request, Activity.RESULT_OK,
                new Intent().putExtra(GameHelper.EXTRA_ACCOUNT_NAME, account));
        // Runs what the result posted to the main looper, so the caller's next assertions see a
        // signed-in activity.
        idle();
    }

    private static void fire(OnlineGameAct act) {
        // Uses the current player's first cannon at whatever angle and power it already has; the
        // assertion fails the test if the shot is refused.
        Player player = act.currentPlayer();
        player.setCannonIndex(0);
        assertTrue(player.fire());
    }

    /**
     * Only VISIBLE counts, so both INVISIBLE and GONE read as hidden.
     */
    private static boolean visible(OnlineGameAct act, int id) {
        return act.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** A single-player game won with its first shot (the AI's king dies while the ball flies). */
    private OnlineGameAct winAgainstTheAi(OnlineGameAct act) throws Exception {
        // dialog() is read again for the second click because the first click can replace the
        // latest dialog.
        click(dialog(), R.id.btn_singleplayer_game);
        click(dialog(), R.id.btn_start);
        fire(act);
        // The king is killed by hand while the ball is still in the air, so the win does not
        // depend on where the shot lands.
        act.controller.getCastle(1).king.kill();
        waitUntil(() -> dialog() instanceof WinDialog);
        return act;
    }

    @Test
    public void twoPlayersPlayOneMatch() throws Exception {
        // alice creates the match (one shot a turn) and fires
        OnlineGameAct alice = launch();
        click(dialog(), R.id.btn_online_game);
        // The test relies on these two presses giving one shot a turn, because alice's single shot
        // must hand the turn to the remote side.
        click(dialog(), R.id.btn_shots_per_turn);
        click(dialog(), R.id.btn_shots_per_turn);
        click(dialog(), R.id.btn_start);
        // Sign-in is asked for only after start, so it is answered here rather than before the
        // menu clicks.
        signIn(alice, "alice");
        assertEquals("alice", alice.playerId);
        assertEquals(0, alice.currentPlayer().getPlayerIndex());
        fire(alice);
        // The second player's spinner shows that alice is now waiting for the remote player's
        // move.
        waitUntil(() -> visible(alice, R.id.player2_spinner));
        assertTrue(alice.currentPlayer() instanceof RemotePlayer);
        // Flushes what is still posted on the main looper before a second activity is launched.
        idle();

        // bob opens it from the lobby and sees that shot replayed
        OnlineGameAct bob = launch();
        click(dialog(), R.id.btn_online_lobby);
        signIn(bob, "bob");
        Intent inbox = shadowOf(bob).getNextStartedActivity();
        // Once bob has signed in, the lobby opens the match inbox as its next started activity.
        assertEquals(TurnBasedMultiplayer.ACTION_SHOW_INBOX, inbox.getAction());
        // The last match in the list is taken as the newest one; before bob joins, its second slot
        // is still empty.
        List<TurnBasedMatch> matches = TurnBasedMultiplayer.loadMatches("bob");
        TurnBasedMatch match = matches.get(matches.size() - 1);
        assertEquals("alice", match.getParticipantId(0));
        assertNull(match.getParticipantId(1));
        // Picking the match id in the inbox makes bob the second participant and replays the turn
        // already played.
        shadowOf(bob).receiveResult(inbox, Activity.RESULT_OK,
                new Intent().putExtra(TurnBasedMultiplayer.EXTRA_MATCH_ID, match.getMatchId()));
        idle();
        assertEquals("bob", match.getParticipantId(1));
        // A turn count of 1 shows that alice's shot was replayed, and bob, at index 1, now holds
        // the turn.
        assertEquals(1, bob.controller.getTurnCount());
        assertEquals(1, bob.currentPlayer().getPlayerIndex());
        assertTrue(bob.currentPlayer().isHuman());
        assertTrue(visible(bob, R.id.player2_ctrls));

        // bob fires back; alice's remote player performs that shot and the turn is hers again
        int remoteBalls = alice.controller.getCastle(1).getBalls().size();
        fire(bob);
        waitUntil(() -> visible(bob, R.id.player1_spinner));
        // Polls until alice's activity has taken bob's turn, given the turn back to index 0 and
        // shown her controls.
        waitUntil(() -> alice.controller.getTurnCount() == 2 && alice.controller.getTurnIndex() == 0
                && visible(alice, R.id.player1_ctrls));
        assertEquals(remoteBalls - 1, alice.controller.getCastle(1).getBalls().size());
        assertTrue(alice.currentPlayer().isHuman());
    }

    /** The latest match the player takes part in. */
    private static TurnBasedMatch latestMatch(String playerId) {
        // Relies on the newest match being last; an empty list makes get throw
        // IndexOutOfBoundsException.
        List<TurnBasedMatch> matches = TurnBasedMultiplayer.loadMatches(playerId);
        return matches.get(matches.size() - 1);
    }

    /** Chooses the match in the lobby of an activity that is signed in already. */
    private static void chooseInLobby(OnlineGameAct act, TurnBasedMatch match) {
        // The activity is already signed in, so the next started activity is the inbox itself and
        // no sign-in is answered.
        click(dialog(), R.id.btn_online_lobby);
        shadowOf(act).receiveResult(shadowOf(act).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra(TurnBasedMultiplayer.EXTRA_MATCH_ID, match.getMatchId()));
        idle();
    }

    @Test
    public void aFinishedMatchChosenInTheLobbyIsNotPlayedOn() throws Exception {
        OnlineGameAct alice = launch();
        click(dialog(), R.id.btn_online_game);
        click(dialog(), R.id.btn_start);
        // The level is set after start but before sign-in completes, and fellKing's fixed shot
        // depends on that level.
        useKingFellingLevel(alice.gameInfo);
        signIn(alice, "alice");
        fellKing(alice);
        waitUntil(() -> dialog() instanceof WinDialog);
        TurnBasedMatch match = latestMatch("alice");
        // Keeps the reference to the last sent data, so assertSame can prove nothing was written
        // after the match ended.
        byte[] lastSent = match.getData();
        click(dialog(), R.id.button_finish_game);

        chooseInLobby(alice, match);
        // With no current player and the menu showing, the finished match was not resumed.
        assertNull(alice.currentPlayer());
        assertTrue(dialog() instanceof MainMenuDialog);
        assertTrue(dialog().isShowing());
        assertSame(lastSent, match.getData());
    }

    @Test
    public void aMatchWithoutAShotChosenInTheLobbyBringsTheMenuBack() {
        OnlineGameAct carol = launch();
        click(dialog(), R.id.btn_online_game);
        click(dialog(), R.id.btn_start);
        signIn(carol, "carol");
        // Backing out before any shot leaves the match with no data, which the next assertion
        // checks.
        carol.onBackPressed();
        idle();
        TurnBasedMatch match = latestMatch("carol");
        assertNull(match.getData());

        chooseInLobby(carol, match);
        assertNull(carol.currentPlayer());
        assertTrue(dialog() instanceof MainMenuDialog);
        assertTrue(dialog().isShowing());
    }

    @Test
    public void campaignWinOnLevelTwoUnlocksItsAchievement() throws Exception {
        // Stores progress 2 before launch, so the campaign map offers level 2 when it opens.
        RuntimeEnvironment.getApplication().getSharedPreferences("campaign_progress", 0).edit()
                .putInt("progress", 2).commit();
        OnlineGameAct act = launch();
        // Nobody is signed in yet here; this starts the sign-in that the next line answers.
        act.beginUserInitiatedSignIn();
        signIn(act, "carol");
        // the third marker of the campaign map is level 2
        click(dialog(), R.id.btn_campaing_game);
        CampaignMap map = dialog().findViewById(R.id.campaign_image);
        // The marker's point, given in drawable pixels, is scaled to view pixels; for a view twice
        // as wide as its drawable, x 90 becomes 180.
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
                90f * map.getWidth() / map.getDrawable().getIntrinsicWidth(),
                120f * map.getHeight() / map.getDrawable().getIntrinsicHeight(), 0));
        idle();
        fire(act);
        act.controller.getCastle(1).king.kill();
        waitUntil(() -> dialog() instanceof WinDialog);
        assertTrue(Achievements.isUnlocked("carol", "ACHIEVEMENT_ID_PLACEHOLDER_1"));
        // 401 is the same amount the win dialog shows as "+401" in the next test.
        assertEquals(401, Leaderboards.getScore("carol", OnlineGameAct.LEADERBOARD_ID));
    }

    @Test
    public void humanWinShowsPointsAndLeaderboardAsksForTheLeaderboard() throws Exception {
        OnlineGameAct act = winAgainstTheAi(launch());
        WinDialog win = (WinDialog) dialog();
        TextView points = win.findViewById(R.id.winner_submessage);
        assertEquals(View.VISIBLE, points.getVisibility());
        assertTrue(points.getText().toString().contains("+401"));

        // Not yet signed in, the leaderboard button asks for sign-in first and opens the
        // leaderboard only after it.
        click(win, R.id.button_show_leaderboard);
        signIn(act, "dave");
        Intent shown = shadowOf(act).getNextStartedActivity();
        assertEquals(Leaderboards.ACTION_SHOW_LEADERBOARD, shown.getAction());
        assertEquals(OnlineGameAct.LEADERBOARD_ID, shown.getStringExtra(Leaderboards.EXTRA_LEADERBOARD_ID));
    }

    @Test
    public void failedSignInBringsTheMenuBack() {
        OnlineGameAct act = launch();
        click(dialog(), R.id.btn_online_lobby);
        // A cancelled result with no data must leave the player id unset and bring the main menu
        // back.
        shadowOf(act).receiveResult(shadowOf(act).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        idle();
        assertNull(act.playerId);
        assertTrue(dialog() instanceof MainMenuDialog);
        assertTrue(dialog().isShowing());
    }
}
