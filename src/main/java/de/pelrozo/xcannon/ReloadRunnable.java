package de.pelrozo.xcannon;

/**
 * Brings the menu back once a left game's ad step has ended.
 */
final class ReloadRunnable implements Runnable {
    final GameAct activity;

    ReloadRunnable(GameAct activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.prepareMenu();
    }
}
