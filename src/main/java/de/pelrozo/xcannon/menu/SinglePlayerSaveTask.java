/*
 * Saves settings to the single-player file, resets gameInfo's type to Invalid, then rebuilds the
 * main menu.
 */
package de.pelrozo.xcannon.menu;

import de.pelrozo.xcannon.game.GameInfo;

final class SinglePlayerSaveTask implements Runnable
{
    final MainMenuDialog dialog;
    
    SinglePlayerSaveTask(MainMenuDialog dialog)
    {
        this.dialog = dialog;
    }
    
    @Override
    public final void run()
    {
        dialog.saveGame("xcanonsp.sav");
        dialog.gameInfo.mType = GameInfo.Type.Invalid;
        dialog.buildMainMenu();
    }
}
