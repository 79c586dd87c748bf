/*
 * Sets the win dialog's result to Leaderboard before dismissing it, so the dismiss listener
 * reading getResult sees that choice.
 */
package de.pelrozo.xcannon.gameandroid;

import android.view.View;

/**
 * Closes the win dialog with the Leaderboard result.
 */
final class LeaderboardClickListener implements View.OnClickListener {
    final WinDialog dialog;

    LeaderboardClickListener(WinDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.result = WinDialog.Result.Leaderboard;
        dialog.dismiss();
    }
}
