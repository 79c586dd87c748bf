package de.pelrozo.xcannon.menu;

import android.view.View;

/**
 * Opens the two-player menu from the main menu.
 */
final class TwoPlayerClickListener implements View.OnClickListener
{
    final MainMenuDialog dialog;
    
    TwoPlayerClickListener(MainMenuDialog dialog)
    {
        this.dialog = dialog;
    }
    
    @Override
    public final void onClick(View view)
    {
        MainMenuDialog.buildTwoPlayerMenu(dialog);
    }
}
