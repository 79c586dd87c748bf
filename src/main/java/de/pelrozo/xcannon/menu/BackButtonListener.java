package de.pelrozo.xcannon.menu;

import android.view.View;

/**
 * Returns from a submenu to the main menu.
 */
final class BackButtonListener implements View.OnClickListener
{
    final MainMenuDialog dialog; 
    
    BackButtonListener(MainMenuDialog dialog)
    {
        this.dialog = dialog;
    }
    
    @Override
    public final void onClick(View view)
    {
        dialog.cancelToMainMenu();
    }
}
