package de.pelrozo.xcannon.gameandroid;

import android.view.View;

/**
 * Closes the win dialog with the Finish result.
 */
final class FinishClickListener implements View.OnClickListener {
    final WinDialog dialog;

    FinishClickListener(WinDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.result = WinDialog.Result.Finish;
        dialog.dismiss();
    }
}
