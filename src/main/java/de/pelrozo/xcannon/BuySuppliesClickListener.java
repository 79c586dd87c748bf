package de.pelrozo.xcannon;

import android.view.View;

import de.pelrozo.xcannon.gameandroid.BuyDialog;

/**
 * Opens the shop for the current player; attached to both "buy supplies" buttons.
 */
final class BuySuppliesClickListener implements View.OnClickListener {
    final GameAct activity;

    BuySuppliesClickListener(GameAct activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        new BuyDialog(activity, activity.currentPlayer()).show();
    }
}
