/*
 * Back action for the two-player screen: saves the settings to the two-player file, sets the game
 * type to Invalid and returns to the main menu.
 */
package de.pelrozo.xcannon.menu;

import de.pelrozo.xcannon.game.GameInfo.Type;

final class TwoPlayerBackRunnable implements Runnable {
    final MainMenuDialog dialog;

    TwoPlayerBackRunnable(MainMenuDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        dialog.saveGame("xcanontp.sav");
        dialog.gameInfo.mType = Type.Invalid;
        dialog.buildMainMenu();
    }
}
