package de.pelrozo.xcannon;

import android.content.DialogInterface;

/**
 * Carries out the menu's choice (gameInfo.mType) when the menu dialog closes.
 */
final class MenuDismissListener implements DialogInterface.OnDismissListener {
    final MenuAct activity;

    MenuDismissListener(MenuAct activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        activity.resumeGame(activity.gameInfo);
    }
}
