/*
 * Click handler for one shop button: it buys its Buyable for the dialog's player, then refreshes
 * the dialog so the info text and button states match the new gold.
 */
package de.pelrozo.xcannon.gameandroid;

import android.view.View;

import de.pelrozo.xcannon.game.Castle.Buyable;

final class BuyClickListener implements View.OnClickListener {
        final BuyDialog dialog;
        private final Buyable buyable;

        BuyClickListener(BuyDialog dialog, Buyable buyable) {
            this.dialog = dialog;
            this.buyable = buyable;
        }

        @Override
        public final void onClick(View view) {
            dialog.player.buy(buyable);
            dialog.refresh();
        }
    }
