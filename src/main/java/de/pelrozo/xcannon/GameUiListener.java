package de.pelrozo.xcannon;

import de.pelrozo.xcannon.game.BattleListener;

/**
 * Hands the battle's events to the game screen. Battle calls it on the simulation thread and on
 * the AI's and the remote player's timer threads, so all but onIdle go to the UI thread.
 */
final class GameUiListener implements BattleListener {
    final GameAct activity;

    GameUiListener(GameAct activity) {
        this.activity = activity;
    }

    /** Pauses the loop once a shot is over; the next shot runs it again. */
    @Override
    public final void onIdle() {
        activity.pauseLoop();
    }

    @Override
    public final void onGameOver(final int winnerIndex) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.onPlayerWon(winnerIndex);
            }
        });
    }

    @Override
    public final void onTurnAdvanced(final int before, final int after) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.startTurn(before, after);
            }
        });
    }

    @Override
    public final void onFired() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.onShotFired();
            }
        });
    }
}
