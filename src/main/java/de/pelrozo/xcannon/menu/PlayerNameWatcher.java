/*
 * Copies every edit of the name field into gameInfo's first player name, cut to at most 12
 * characters; only onTextChanged acts.
 */
package de.pelrozo.xcannon.menu;

import android.text.Editable;
import android.text.TextWatcher;

final class PlayerNameWatcher implements TextWatcher
{
    final MainMenuDialog dialog;
    
    PlayerNameWatcher(MainMenuDialog dialog)
    {
        this.dialog = dialog;
    }
    
    @Override
    public final void afterTextChanged(Editable s)
    {
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count)
    {
        String input = s.toString();
        // A 15-character input keeps its first 12 characters; shorter input, including an empty
        // field, is stored unchanged.
        String newName = input.length() > 12 ? input.substring(0, 12) : input;
        dialog.gameInfo.mPlayer1Name = newName;
    }
}
