package de.pelrozo.xcannon;

import android.content.Intent;

import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer;

import de.pelrozo.xcannon.game.GameInfo;
import de.pelrozo.xcannon.gameandroid.WinDialog;
import de.pelrozo.xcannon.player.Player;
import de.pelrozo.xcannon.player.RemotePlayer;
import de.pelrozo.xcannon.player.TurnData;
import de.pelrozo.xcannon.player.TurnHistory;

import java.util.Deque;
import java.util.Iterator;

/**
 * The launched activity: the menu's choices, sign-in, online matches, achievements and the
 * leaderboard. In an online game the local player sits in slot localPlayerIndex; the other slot
 * is a RemotePlayer that performs the turns received with the match data.
 */
public class OnlineGameAct extends GameAct implements TurnBasedMultiplayer.MatchUpdateListener {
    static final String LEADERBOARD_ID = "LEADERBOARD_ID_PLACEHOLDER";
    private static final int RC_INBOX = 10000;
    private static final int RC_UNUSED = 5001;

    /** The signed-in player, null until signed in. */
    String playerId = null;
    /** The running online match, null in any other game. */
    private TurnBasedMatch match = null;
    private int localPlayerIndex = 0;

    @Override
    protected void resumeGame(GameInfo info) {
        switch (info.mType) {
        case SinglePlayer:
        case TwoPlayer:
            startGame(info);
            break;
        case Online:
            signInAction = SignInAction.CreateOnlineGame;
            beginUserInitiatedSignIn();
            break;
        case OnlineJoin:
            signInAction = SignInAction.ViewOnlineGames;
            beginUserInitiatedSignIn();
            break;
        default:
            // Quit, or Back on the main menu
            finish();
            break;
        }
    }

    @Override
    protected void prepareMenu() {
        // with no game, this shows the menu background
        updateControls(false);
        showMainMenu();
    }

    @Override
    protected void unlockAchievement(String achievementId) {
        if (isSignedIn()) {
            Achievements.unlock(playerId, achievementId);
        }
    }

    @Override
    protected void onSignInSucceeded() {
        playerId = getGameHelper().getPlayerId();
        TurnBasedMultiplayer.registerMatchUpdateListener(playerId, this);

        SignInAction action = signInAction;
        signInAction = SignInAction.None;
        switch (action) {
        case CreateOnlineGame:
            // the local player takes seat 0 and plays first
            match = TurnBasedMultiplayer.createMatch(playerId);
            localPlayerIndex = 0;
            startGame(gameInfo);
            break;
        case ViewOnlineGames:
            startActivityForResult(TurnBasedMultiplayer.getInboxIntent(), RC_INBOX);
            break;
        case ViewLeaderboard:
            startActivityForResult(Leaderboards.getLeaderboardIntent(LEADERBOARD_ID), RC_UNUSED);
            break;
        default:
            break;
        }
    }

    @Override
    protected void onSignInFailed() {
        signInAction = SignInAction.None;
        prepareMenu();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_INBOX) {
            if (resultCode == RESULT_OK) {
                openMatch(data.getStringExtra(TurnBasedMultiplayer.EXTRA_MATCH_ID));
            } else {
                prepareMenu();
            }
        }
    }

    /** Takes a seat in the match, rebuilds its game and replays the turns taken so far. */
    private void openMatch(String matchId) {
        match = TurnBasedMultiplayer.joinMatch(matchId, playerId);
        localPlayerIndex = playerId.equals(match.getParticipantId(0)) ? 0 : 1;

        // The data is null until the first turn is sent: there is no game to rebuild.
        if (match.getData() == null) {
            releaseGame();
            prepareMenu();
            return;
        }
        replayLog = new TurnHistory(match.getData());
        createGame(replayLog.getInfo(), localPlayerIndex);
        replayLoggedTurns();
        // a finished match is not played on
        if (controller.isAnyKingDead()) {
            releaseGame();
            prepareMenu();
            return;
        }
        controller.onTick();

        // current player takes its next turn
        currentPlayer().activate();
        updateControls(true);
    }

    @Override
    public void onTurnBasedMatchReceived(TurnBasedMatch updated) {
        if (match != null && match.getMatchId().equals(updated.getMatchId())) {
            handleMatchUpdate(updated.getData());
        }
    }

    /**
     * Adds the turns of the match data that the replay log does not hold yet and hands them to the
     * remote player, whose turn it is. Returns false when there is no game or the data cannot be
     * read.
     */
    boolean handleMatchUpdate(byte[] data) {
        if (controller == null) {
            return false;
        }
        try {
            TurnHistory received = new TurnHistory(data);
            int newTurns = received.getTurnCount() - replayLog.getTurnCount();
            if (newTurns > 0) {
                Deque turns = received.getLastTurns(newTurns);
                Iterator it = turns.iterator();
                while (it.hasNext()) {
                    replayLog.addTurn((TurnData) it.next());
                }
                Player current = currentPlayer();
                if (current instanceof RemotePlayer) {
                    ((RemotePlayer) current).setTurns(turns);
                }
            }
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** Sends the replay log as the match data and hands the turn to the other seat. */
    private void sendTurn() {
        // null while the other seat is still open
        String nextParticipant = match.getParticipantId((localPlayerIndex + 1) % 2);
        TurnBasedMultiplayer.takeTurn(match.getMatchId(), replayLog.toBytes(), nextParticipant,
                new TakeTurnCallback(this));
    }

    @Override
    protected void startTurn(int previousPlayer, int nextPlayer) {
        super.startTurn(previousPlayer, nextPlayer);
        // the local player's turn has passed to the remote one
        if (match != null && previousPlayer == localPlayerIndex && nextPlayer != localPlayerIndex) {
            sendTurn();
        }
    }

    @Override
    protected void onPlayerWon(int playerIndex) {
        super.onPlayerWon(playerIndex);
        // the local player's shot ended the game
        if (match != null && currentPlayer().getPlayerIndex() == localPlayerIndex) {
            sendTurn();
        }
    }

    @Override
    protected void showWinDialog(Player winner) {
        if (winner.isHuman()) {
            updateControls(false);
            WinDialog dialog = new WinDialog(this, winner, winner.getScore());
            dialog.setOnDismissListener(new WinDialogDismissListener(this, dialog));
            dialog.show();

            if (isSignedIn()) {
                Leaderboards.submitScore(playerId, LEADERBOARD_ID, winner.getScore());
            }
        } else {
            super.showWinDialog(winner);
        }
    }

    @Override
    protected void releaseGame() {
        super.releaseGame();
        match = null;
    }
}
