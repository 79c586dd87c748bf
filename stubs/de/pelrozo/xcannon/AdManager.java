/*
 * Stand-in for the ad step: the ad network is not rebuilt here. It never has an ad to show, so
 * preload loads nothing and showAd goes straight on to what follows the ad.
 */
package de.pelrozo.xcannon;

import android.app.Activity;

final class AdManager {
    private AdManager() {
    }

    /** Would fetch the next ad for the activity; the stand-in has none. */
    static void preload(Activity activity) {
    }

    /** Runs afterAd at once, since no ad is ever loaded. */
    static void showAd(Runnable afterAd) {
        afterAd.run();
    }
}
