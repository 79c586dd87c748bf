/*
 * Builds the end-of-game dialog, which touching outside cannot close. Its window background fades
 * from the winner's castle colour to translucent white, and its text names the winner. When
 * gainedPoints is null, the score line and the leaderboard button are hidden. Both buttons get
 * click listeners that receive this dialog, and getResult returns result, which starts as Finish.
 */
package de.pelrozo.xcannon.gameandroid;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import de.pelrozo.cannonfree.R;
import de.pelrozo.xcannon.player.Player;

/**
 * Dialog to show when a player wins the game.
 */
public final class WinDialog extends Dialog {

    public enum Result { Finish, Leaderboard }

    Result result = Result.Finish;

    public WinDialog(Context context, Player winner, Integer gainedPoints) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.winner_dialog);
        setCanceledOnTouchOutside(false);

        // Background gradient
        int color = winner.getCastleColor() & 0xffffff;
        int colors[] = {
                0xcc << 24 | color,
                0xaa << 24 | color,
                0x77 << 24 | 0xffffff,
                0x44 << 24 | 0xffffff,
                0x66 << 24 | 0xffffff,
        };
        GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        getWindow().setBackgroundDrawable(gradient);
        // Leaves the game behind the dialog undimmed.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        // Buttons
        Button finishButton = (Button) findViewById(R.id.button_finish_game);
        finishButton.setOnClickListener(new FinishClickListener(this));
        Button leaderboardButton = (Button) findViewById(R.id.button_show_leaderboard);
        leaderboardButton.setVisibility(gainedPoints == null ? View.GONE : View.VISIBLE);
        leaderboardButton.setOnClickListener(new LeaderboardClickListener(this));

        // Text
        TextView message = (TextView) findViewById(R.id.winner_message);
        String winMessage = String.format(getContext().getResources().getText(R.string.winner_message).toString(), winner.getName());
        message.setText(winMessage);

        TextView submessage = (TextView) findViewById(R.id.winner_submessage);
        if (gainedPoints == null)
            submessage.setVisibility(View.GONE);
        else {
            String scoreMessage = getContext().getResources().getText(R.string.score_message).toString();
            String scoreText = Integer.toString(gainedPoints);
            // Only positive scores get a sign added: 15 shows as +15, while 0 and -3 show as they
            // are.
            if (gainedPoints > 0)
                scoreText = "+" + scoreText;
            submessage.setText(String.format(scoreMessage, scoreText));
        }
    }

    public final Result getResult() {
        return result;
    }
}
