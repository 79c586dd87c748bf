package de.pelrozo.xcannon.menu;

import android.view.View;

/**
 * Opens the single-player menu.
 */
final class HelpButtonListener implements View.OnClickListener
{
    final MainMenuDialog dialog; 
    
    HelpButtonListener(MainMenuDialog dialog)
    {
        this.dialog = dialog;
    }
    
    @Override
    public final void onClick(View view)
    {
        MainMenuDialog.buildSinglePlayerMenu(dialog);
    }
}
