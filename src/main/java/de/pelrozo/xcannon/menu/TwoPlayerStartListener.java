/*
 * Starts a two-player game: sets the type, draws a fresh random seed, saves the settings and
 * closes the dialog.
 */
package de.pelrozo.xcannon.menu;

import android.view.View;

import de.pelrozo.xcannon.game.GameInfo.Type;

final class TwoPlayerStartListener implements View.OnClickListener {
    final MainMenuDialog dialog;

    TwoPlayerStartListener(MainMenuDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.gameInfo.mType = Type.TwoPlayer;
        // The seed falls between 0 and 9,999,999, because Math.random is below 1.
        dialog.gameInfo.mRandomSeed = (long) (Math.random() * 10000000.0);

        dialog.saveGame("xcanontp.sav");
        dialog.dismiss();
    }
}
