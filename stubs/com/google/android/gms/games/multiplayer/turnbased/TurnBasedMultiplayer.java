/*
 * Plain stand-in for Play Games turn-based multiplayer, not the real service. Matches are kept in
 * memory for the whole process, so two activities, each signed in as its own player, can play one
 * match against each other. A taken turn is delivered like a real asynchronous call: the result
 * to the caller's callback and the match to the next participant's update listener, both posted
 * to the main looper. The match inbox is the host's screen: getInboxIntent() is the Intent to
 * start for a result, and the chosen match comes back with its id in EXTRA_MATCH_ID. Result,
 * ResultCallback and Status are Play services' own types.
 */
package com.google.android.gms.games.multiplayer.turnbased;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class TurnBasedMultiplayer {
    /** Action of the match inbox screen. */
    public static final String ACTION_SHOW_INBOX = "com.google.android.gms.games.SHOW_MATCH_INBOX";
    /** Extra of the inbox result: the id of the chosen match. */
    public static final String EXTRA_MATCH_ID = "com.google.android.gms.games.EXTRA_MATCH_ID";

    /** The result of a taken turn: the match after the update. The stand-in's calls succeed. */
    public static final class UpdateMatchResult implements Result {
        private final TurnBasedMatch match;

        UpdateMatchResult(TurnBasedMatch match) {
            this.match = match;
        }

        @Override
        public Status getStatus() {
            return Status.RESULT_SUCCESS;
        }

        public TurnBasedMatch getMatch() {
            return match;
        }
    }

    /** Hears about turns that other participants took. */
    public interface MatchUpdateListener {
        void onTurnBasedMatchReceived(TurnBasedMatch match);
    }

    private static final List<TurnBasedMatch> matches = new ArrayList<TurnBasedMatch>();
    private static final Map<String, MatchUpdateListener> listeners = new HashMap<String, MatchUpdateListener>();

    private TurnBasedMultiplayer() {
    }

    /** Creates a two-player match: the creator in seat 0, seat 1 open for an automatic match. */
    public static TurnBasedMatch createMatch(String playerId) {
        TurnBasedMatch match = new TurnBasedMatch("match" + (matches.size() + 1), playerId);
        matches.add(match);
        return match;
    }

    /**
     * Stores the data and hands the turn to nextParticipantId (null: the open seat). The callback
     * gets the result, and the next participant's listener gets the match.
     */
    public static void takeTurn(String matchId, byte[] data, final String nextParticipantId,
            final ResultCallback<UpdateMatchResult> callback) {
        final TurnBasedMatch match = findMatch(matchId);
        match.data = data;
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(new UpdateMatchResult(match));
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                MatchUpdateListener listener = nextParticipantId != null ? listeners.get(nextParticipantId) : null;
                if (listener != null) {
                    listener.onTurnBasedMatchReceived(match);
                }
            }
        });
    }

    /** The matches the player takes part in, and those whose second seat is still open. */
    public static List<TurnBasedMatch> loadMatches(String playerId) {
        List<TurnBasedMatch> result = new ArrayList<TurnBasedMatch>();
        for (TurnBasedMatch match : matches) {
            if (playerId.equals(match.participants[0]) || playerId.equals(match.participants[1])
                    || match.participants[1] == null) {
                result.add(match);
            }
        }
        return result;
    }

    /** Opens the match for the player, who takes the open seat if not already in the match. */
    public static TurnBasedMatch joinMatch(String matchId, String playerId) {
        TurnBasedMatch match = findMatch(matchId);
        if (!playerId.equals(match.participants[0]) && match.participants[1] == null) {
            match.participants[1] = playerId;
        }
        return match;
    }

    /** Registers the listener that hears the turns handed to this player. */
    public static void registerMatchUpdateListener(String playerId, MatchUpdateListener listener) {
        listeners.put(playerId, listener);
    }

    /** The match inbox screen, to be started for a result. */
    public static Intent getInboxIntent() {
        return new Intent(ACTION_SHOW_INBOX);
    }

    private static TurnBasedMatch findMatch(String matchId) {
        for (TurnBasedMatch match : matches) {
            if (match.getMatchId().equals(matchId)) {
                return match;
            }
        }
        return null;
    }
}
