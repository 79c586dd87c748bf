/*
 * Each click moves gameInfo's shots per turn one step through the cycle 1, 2, 3 and then refreshes
 * the dialog's label to show the new value.
 */
package de.pelrozo.xcannon.menu;

import android.view.View;

final class ShotsPerTurnListener implements View.OnClickListener
{
    final MainMenuDialog dialog;
    
    ShotsPerTurnListener(MainMenuDialog dialog)
    {
        this.dialog = dialog;
    }
    
    @Override
    public final void onClick(View view)
    {
        switch (dialog.gameInfo.mShotsPerTurn)
        {
            case 1:
                dialog.gameInfo.mShotsPerTurn = 2;
                break;
            case 2:
                dialog.gameInfo.mShotsPerTurn = 3;
                break;
            // Any value other than 1 or 2, including 3 or an unset 0, wraps to 1.
            default:
                dialog.gameInfo.mShotsPerTurn = 1;
                break;
        }
        dialog.updateShotsPerTurnLabel();
    }
}
