/*
 * Back action for the main menu: sets the game type to Invalid, then closes the dialog.
 */
package de.pelrozo.xcannon.menu;

import de.pelrozo.xcannon.game.GameInfo.Type;

final class DismissRunnable implements Runnable {
    final MainMenuDialog dialog;

    DismissRunnable(MainMenuDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        dialog.gameInfo.mType = Type.Invalid;
        dialog.dismiss();
    }
}
