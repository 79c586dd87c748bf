/*
 * Starts an online game: sets the type to Online, draws a new random seed, writes the settings to
 * the online save file and then closes the dialog.
 */
package de.pelrozo.xcannon.menu;

import android.view.View;

import de.pelrozo.xcannon.game.GameInfo;

final class OnlineGameClickListener implements View.OnClickListener 
{
    final MainMenuDialog dialog;
    
    OnlineGameClickListener(MainMenuDialog dialog)
    {
        this.dialog = dialog;
    }
    
    @Override
    public final void onClick(View view)
    {
        dialog.gameInfo.mType = GameInfo.Type.Online;
        dialog.gameInfo.mRandomSeed = MainMenuDialog.createRandomSeed();
        dialog.saveGame("xcanononl.sav");
        dialog.dismiss();
    }
}
