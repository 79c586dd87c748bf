/*
 * Switches the dialog to the campaign screen through buildCampaignMenu when the bound button is
 * clicked.
 */
package de.pelrozo.xcannon.menu;

import android.view.View;

final class CampaignClickListener implements View.OnClickListener {
    final MainMenuDialog dialog;

    CampaignClickListener(MainMenuDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.buildCampaignMenu();
    }

}
