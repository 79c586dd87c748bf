package de.pelrozo.xcannon.menu;

import android.view.View;

/**
 * Opens the online game menu from the main menu.
 */
final class OnlineClickListener implements View.OnClickListener
{
    final MainMenuDialog dialog; 
    
    OnlineClickListener(MainMenuDialog dialog)
    {
        this.dialog = dialog;
    }
    
    @Override
    public final void onClick(View view)
    {
        MainMenuDialog.buildOnlineMenu(dialog);
    }
}
