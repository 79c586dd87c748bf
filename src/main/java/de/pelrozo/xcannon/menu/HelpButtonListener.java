package de.pelrozo.xcannon.menu;

import android.view.View;

/**
 * Opens the help dialog from the menu.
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
        dialog.showHelpDialog();
    }
}
