/*
 * Plain stand-in for Play Games leaderboards, not the real service: it records, for the whole
 * process, each player's best submitted score per leaderboard. The leaderboard itself is the
 * host's screen: getLeaderboardIntent() is the Intent to start.
 */
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public final class Leaderboards {
    /** Action of the leaderboard screen. */
    public static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD";
    /** Extra of the leaderboard screen's Intent: the leaderboard to show. */
    public static final String EXTRA_LEADERBOARD_ID = "com.google.android.gms.games.EXTRA_LEADERBOARD_ID";

    /** Best score, keyed by leaderboard id and player id. */
    private static final Map<String, Long> scores = new HashMap<String, Long>();

    private Leaderboards() {
    }

    public static void submitScore(String playerId, String leaderboardId, long score) {
        String key = leaderboardId + "/" + playerId;
        Long best = scores.get(key);
        if (best == null || score > best) {
            scores.put(key, score);
        }
    }

    /** The player's best score on the leaderboard, or -1 if none was submitted. */
    public static long getScore(String playerId, String leaderboardId) {
        Long best = scores.get(leaderboardId + "/" + playerId);
        return best != null ? best : -1;
    }

    public static Intent getLeaderboardIntent(String leaderboardId) {
        return new Intent(ACTION_SHOW_LEADERBOARD).putExtra(EXTRA_LEADERBOARD_ID, leaderboardId);
    }
}
