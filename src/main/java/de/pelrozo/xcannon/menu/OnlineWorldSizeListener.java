/*
 * Cycles the world size from Small to Middle to Big and back to Small on each click, then
 * refreshes the button label; other values stay unchanged.
 */
package de.pelrozo.xcannon.menu;

import android.view.View;

import de.pelrozo.xcannon.game.GameInfo.WorldSize;

final class OnlineWorldSizeListener implements View.OnClickListener {
    final MainMenuDialog dialog;

    OnlineWorldSizeListener(MainMenuDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // The new size lives only in the shared settings until the back action writes them to
        // xcanononl.sav.
        switch (dialog.gameInfo.mWorldSize) {
            case Small:
                dialog.gameInfo.mWorldSize = WorldSize.Middle;
                break;
            case Middle:
                dialog.gameInfo.mWorldSize = WorldSize.Big;
                break;
            case Big:
                dialog.gameInfo.mWorldSize = WorldSize.Small;
                break;
            default:
                break;
        }

        dialog.updateWorldSizeLabel();
    }
}
