/*
 * Chooses joining an online game by setting gameInfo's type to OnlineJoin and closing the dialog,
 * without saving or drawing a seed.
 */
package de.pelrozo.xcannon.menu;

import android.view.View;

import de.pelrozo.xcannon.game.GameInfo;

final class JoinOnlineClickListener implements View.OnClickListener
{
    final MainMenuDialog dialog;
    
    JoinOnlineClickListener(MainMenuDialog dialog)
    {
        this.dialog = dialog;
    }
    
    @Override
    public final void onClick(View view)
    {
        dialog.gameInfo.mType = GameInfo.Type.OnlineJoin;
        dialog.dismiss();
    }
}
