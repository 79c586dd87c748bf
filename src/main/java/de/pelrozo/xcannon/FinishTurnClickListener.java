package de.pelrozo.xcannon;

import android.view.View;

/**
 * Ends the current player's turn; attached to both "finish turn" buttons.
 */
final class FinishTurnClickListener implements View.OnClickListener {
    final GameAct activity;

    FinishTurnClickListener(GameAct activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.currentPlayer().sendEndTurn();
    }
}
