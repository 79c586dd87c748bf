/*
 * Tracks the highest unlocked campaign level, stored in shared preferences under "progress", and
 * the chosen level, which is held only in memory and starts at -1.
 */
package de.pelrozo.xcannon.menu;

import android.content.Context;
import android.content.SharedPreferences;

public final class CampaignProgress {

    private final Context context;
    private int progress = 0;
    private int selectedLevel = -1;

    public CampaignProgress(Context context) {
        this.context = context;

        SharedPreferences prefs = this.context.getSharedPreferences("campaign_progress", 0);
        progress = prefs.getInt("progress", 0);
    }

    public final void setSelectedLevel(int selectedLevel) {
        this.selectedLevel = selectedLevel;
    }

    public final int getSelectedLevel() {
        return selectedLevel;
    }

    public final int getProgress() {
        return progress;
    }

    public final void advanceProgress() {
        // Progress grows by one only when the chosen level is at or beyond it, so replaying an
        // earlier level leaves it unchanged; commit writes synchronously.
        if (selectedLevel >= progress) {
            progress++;

            SharedPreferences prefs = context.getSharedPreferences("campaign_progress", 0);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("progress", progress);
            editor.commit();
        }
    }
}
