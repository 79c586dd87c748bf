/*
 * Click handler that closes the given BuyDialog, which is kept in a package-visible field.
 */
package de.pelrozo.xcannon.gameandroid;

import android.view.View;

final class DismissListener implements View.OnClickListener {
    final BuyDialog dialog;

    DismissListener(BuyDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
    }
}
