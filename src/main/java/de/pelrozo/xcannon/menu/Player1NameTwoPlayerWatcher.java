/*
 * Copies the player-one name field into the shared settings on every text change, keeping at most
 * the first 12 characters; the field itself still shows the full text.
 */
package de.pelrozo.xcannon.menu;

import android.text.Editable;
import android.text.TextWatcher;

final class Player1NameTwoPlayerWatcher implements TextWatcher {
    final MainMenuDialog dialog;

    Player1NameTwoPlayerWatcher(MainMenuDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void afterTextChanged(Editable s) {
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        String playerName = s.toString();
        final int maxNameLength = 12;
        // For example, a 15-character entry stores only its first 12 characters.
        if (playerName.length() > maxNameLength) {
            playerName = playerName.substring(0, maxNameLength);
        }

        dialog.gameInfo.mPlayer1Name = playerName;
    }
}
