package de.pelrozo.xcannon;

import android.view.MotionEvent;
import android.view.View;

/**
 * Passes the game view's touches to the game screen.
 */
final class GameTouchListener implements View.OnTouchListener {
    final GameAct activity;

    GameTouchListener(GameAct activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        return activity.handleTouch(event);
    }
}
