/*
 * Shows a shop window with no title bar, tinted with the player's castle color, where each of five
 * buttons buys one Buyable. The constructor maps button ids to Buyables and to prices, writes each
 * price into its button's label, and attaches a BuyClickListener. refresh rewrites the name, gold
 * and income text and enables only the buttons whose item the player can buy. Each purchase calls
 * refresh again, and the done button dismisses the dialog.
 */
package de.pelrozo.xcannon.gameandroid;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import de.pelrozo.cannonfree.R;

import de.pelrozo.xcannon.game.Castle.Buyable;
import de.pelrozo.xcannon.player.Player;

import java.util.HashMap;
import java.util.Set;

public final class BuyDialog extends Dialog {
    /**
     * Maps button resource ids to the Buyable each one buys; refresh iterates it, so it must be
     * filled before the first refresh call.
     */
    private HashMap buyables = new HashMap();
	Player player;

    /**
     * connect the player and adjust the dialog for him
     *
     * @param player the buying player
     */
    public BuyDialog(Context context, Player player) {
        super(context);
        this.player = player;



        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.buy_dialog);

        int primaryColor, secondaryColor;
        // Keeps only the RGB bits of the castle color so that new alpha values can be ORed in; for
        // example 0xff3366aa becomes 0x003366aa, then 0xcc3366aa and 0xaa3366aa.
        int fromPlayerColor = player.getCastleColor() & 0x00ffffff;
        primaryColor = 0xcc000000 | fromPlayerColor;
        secondaryColor = 0xaa000000 | fromPlayerColor;
        int colors[] = { primaryColor, secondaryColor, 0x77ffffff,
                0x44ffffff, 0x66ffffff,
        };

        GradientDrawable gradient = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM, colors);
        getWindow().setBackgroundDrawable(gradient);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        // hier endet der Vorspann





        ((Button) findViewById(de.pelrozo.cannonfree.R.id.button_buy_done)).setOnClickListener(new DismissListener(this));

        //button|price|buyable
        buyables.put(de.pelrozo.cannonfree.R.id.button_buy_ball, Buyable.Balls);
        buyables.put(de.pelrozo.cannonfree.R.id.button_buy_powder, Buyable.Powder);
        buyables.put(de.pelrozo.cannonfree.R.id.button_buy_flag, Buyable.Flag);
        buyables.put(de.pelrozo.cannonfree.R.id.button_buy_canon, Buyable.Cannon);
        buyables.put(de.pelrozo.cannonfree.R.id.button_buy_headframe, Buyable.Headframe);

        // This map is local and only feeds the label text; it is not consulted when buying or
        // enabling buttons.
        HashMap prices = new HashMap();
        prices.put(de.pelrozo.cannonfree.R.id.button_buy_ball, 50);
        prices.put(de.pelrozo.cannonfree.R.id.button_buy_powder, 65);
        prices.put(de.pelrozo.cannonfree.R.id.button_buy_flag, 100);
        prices.put(de.pelrozo.cannonfree.R.id.button_buy_canon, 300);
        prices.put(de.pelrozo.cannonfree.R.id.button_buy_headframe, 700);

        for (Integer button_id : (Set<Integer>) buyables.keySet()) {

            Buyable buyable = (Buyable) buyables.get(button_id);

            Button buyButton = (Button) findViewById(button_id);
            // The button's layout text is used as the format pattern, with the price as its
            // argument.
            buyButton.setText(String.format(buyButton.getText().toString(),prices.get(button_id)));
            buyButton.setOnClickListener(new BuyClickListener(this, buyable));
        }

        // The dialog opens with current gold values and button states.
        refresh();

    }

    /**
     * reload the players values and disable the buttons
     */
    final void refresh() {
        ((TextView) findViewById(de.pelrozo.cannonfree.R.id.buy_info_text)).setText(
            String.format(getContext().getResources().getText(de.pelrozo.cannonfree.R.string.buy_info_text).toString(),
            player.getName(), player.getCastleGold(), player.getCastleIncome())
        );

        for (Integer buttonId : (Set<Integer>) buyables.keySet()) {
            Buyable buyable = (Buyable) buyables.get(buttonId);
            ((Button) findViewById(buttonId)).setEnabled(player.canBuy(buyable));
        }
    }
}
