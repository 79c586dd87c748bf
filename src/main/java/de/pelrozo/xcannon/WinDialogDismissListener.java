package de.pelrozo.xcannon;

import android.content.DialogInterface;

import de.pelrozo.xcannon.gameandroid.WinDialog;

/**
 * Leaves the won game when the win dialog closes; a Leaderboard result asks for the leaderboard
 * first, which is shown once signed in.
 */
final class WinDialogDismissListener implements DialogInterface.OnDismissListener {
    final GameAct activity;
    private final WinDialog dialog;

    WinDialogDismissListener(GameAct activity, WinDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        if (dialog.getResult() == WinDialog.Result.Leaderboard) {
            activity.signInAction = GameAct.SignInAction.ViewLeaderboard;
            activity.beginUserInitiatedSignIn();
        }
        activity.exitGame();
    }
}
