/*
 * On a click, rebuilds the given main menu dialog as the single-player menu through
 * MainMenuDialog's static builder.
 */
package de.pelrozo.xcannon.menu;

import android.view.View;

/**
 * Opens the single-player menu.
 */
final class SinglePlayerClickListener implements View.OnClickListener
{
    final MainMenuDialog dialog; 
    
    SinglePlayerClickListener(MainMenuDialog dialog)
    {
        this.dialog = dialog;
    }
    
    @Override
    public final void onClick(View view)
    {
        MainMenuDialog.buildSinglePlayerMenu(dialog);
    }
}
