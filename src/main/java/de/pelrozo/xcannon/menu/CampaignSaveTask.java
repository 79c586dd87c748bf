/*
 * Saves settings to the campaign file, then marks gameInfo as having no game type and rebuilds the
 * main menu, in that order.
 */
package de.pelrozo.xcannon.menu;

import de.pelrozo.xcannon.game.GameInfo;

final class CampaignSaveTask implements Runnable
{
    final MainMenuDialog dialog;
    
    CampaignSaveTask(MainMenuDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public final void run()
    {
        dialog.saveGame("xcanonca.sav");
        dialog.gameInfo.mType = GameInfo.Type.Invalid;
        dialog.buildMainMenu();
    }
}
