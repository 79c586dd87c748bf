package de.pelrozo.xcannon;

import android.app.AlertDialog;
import android.view.View;

import de.pelrozo.cannonfree.R;
import de.pelrozo.xcannon.player.PlayerState;

/**
 * Shows the current castle's treasury; attached to both "show treasury" buttons.
 */
final class TreasuryClickListener implements View.OnClickListener {
    final GameAct activity;

    TreasuryClickListener(GameAct activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        PlayerState state = activity.currentPlayer().getState();
        // gold, base income, headframe bonus, cannon upkeep, flag upkeep, income
        String text = activity.getString(R.string.treasury_text, state.gold, state.baseIncome,
                state.headframeBonus, state.cannonPenalty, state.flagPenalty, state.income);
        new AlertDialog.Builder(activity).setTitle(R.string.treasury_title).setMessage(text)
                .setPositiveButton(android.R.string.ok, null).show();
    }
}
