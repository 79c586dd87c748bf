/*
 * Back action for the online screen: saves the settings to the online file, sets the game type to
 * Invalid and returns to the main menu.
 */
package de.pelrozo.xcannon.menu;

import de.pelrozo.xcannon.game.GameInfo.Type;

final class OnlineBackRunnable implements Runnable {
    final MainMenuDialog dialog;

    OnlineBackRunnable(MainMenuDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        dialog.saveGame("xcanononl.sav");
        dialog.gameInfo.mType = Type.Invalid;
        dialog.buildMainMenu();
    }
}
