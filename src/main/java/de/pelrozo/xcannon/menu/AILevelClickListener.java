/*
 * Cycles the AI difficulty in the dialog's shared settings on each click, from Easy to Normal to
 * Hard and back to Easy, then refreshes the button label.
 */
package de.pelrozo.xcannon.menu;

import android.view.View;

import de.pelrozo.xcannon.game.GameInfo.AILevel;

final class AILevelClickListener implements View.OnClickListener {
    final MainMenuDialog dialog;

    AILevelClickListener(MainMenuDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // Any other level value is left unchanged, but the label is still refreshed.
        switch (dialog.gameInfo.mAILevel) {
            case Easy:
                dialog.gameInfo.mAILevel = AILevel.Normal;
                break;
            case Normal:
                dialog.gameInfo.mAILevel = AILevel.Hard;
                break;
            case Hard:
                dialog.gameInfo.mAILevel = AILevel.Easy;
                break;
            default:
                break;
        }

        dialog.updateAILevelLabel();
    }
}
