/*
 * Closes the menu with gameInfo's type set to Invalid, so no game mode counts as chosen when the
 * dialog goes away.
 */
package de.pelrozo.xcannon.menu;

import android.view.View;

import de.pelrozo.xcannon.game.GameInfo;

final class CancelClickListener implements View.OnClickListener
{
    final MainMenuDialog dialog;
    
    CancelClickListener(MainMenuDialog dialog)
    {
        this.dialog = dialog;
    }
    
    @Override
    public final void onClick(View view)
    {
        dialog.gameInfo.mType = GameInfo.Type.Invalid;
        dialog.dismiss();
    }
}
