/*
 * Plain stand-in for the result of a turn-based match update (a turn taken), not the real
 * service: a() is the status, b() the match as it is after the update.
 */
package com.google.android.gms.games.multiplayer.turnbased;

import com.google.android.gms.common.api.k;

public final class i implements k {
    /** Status code of a successful call; the stand-in's calls always succeed. */
    public static final int STATUS_OK = 0;

    private final TurnBasedMatch match;

    i(TurnBasedMatch match) {
        this.match = match;
    }

    /** The status of the update. */
    public int a() {
        return STATUS_OK;
    }

    /** The updated match. */
    public TurnBasedMatch b() {
        return match;
    }
}
