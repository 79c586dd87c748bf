/*
 * Plain stand-in for a Play Games turn-based match, not the real service. A match has two seats,
 * each held by a player id; seat 1 stays empty (null) until a player takes it through auto-match.
 * getData() is the match data that the last turn left.
 */
package com.google.android.gms.games.multiplayer.turnbased;

public final class TurnBasedMatch {
    private final String matchId;
    final String[] participants = new String[2];
    byte[] data = null;

    TurnBasedMatch(String matchId, String creatorId) {
        this.matchId = matchId;
        participants[0] = creatorId;
    }

    public String getMatchId() {
        return matchId;
    }

    /** The player id in the given seat, or null while the seat is open. */
    public String getParticipantId(int seat) {
        return participants[seat];
    }

    /** The match data, null before the first turn. */
    public byte[] getData() {
        return data;
    }
}
