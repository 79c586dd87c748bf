/*
 * Plain stand-in for Play Games achievements, not the real service: it records, for the whole
 * process, which achievements each player has unlocked.
 */
package com.google.android.gms.games.achievement;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class Achievements {
    private static final Map<String, Set<String>> unlocked = new HashMap<String, Set<String>>();

    private Achievements() {
    }

    public static void unlock(String playerId, String achievementId) {
        Set<String> ids = unlocked.get(playerId);
        if (ids == null) {
            ids = new HashSet<String>();
            unlocked.put(playerId, ids);
        }
        ids.add(achievementId);
    }

    public static boolean isUnlocked(String playerId, String achievementId) {
        Set<String> ids = unlocked.get(playerId);
        return ids != null && ids.contains(achievementId);
    }
}
