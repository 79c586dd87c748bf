/*
 * Plain stand-in for the Play Games base activity (basegameutils), which is not served here and
 * not rebuilt. It has only what the game calls: getGameHelper() hands out the sign-in helper, a
 * subclass asks to sign in with beginUserInitiatedSignIn() and hears the outcome in
 * onSignInSucceeded() or onSignInFailed(). Each activity instance is its own signed-in player.
 */
package com.google.example.games.basegameutils;

import android.app.Activity;
import android.content.Intent;

public abstract class BaseGameActivity extends Activity {
    private final GameHelper helper = new GameHelper(this);

    /** The sign-in helper; its setup() sets it up. */
    protected GameHelper getGameHelper() {
        return helper;
    }

    /** Signs in; when already signed in, reports success at once. */
    public void beginUserInitiatedSignIn() {
        helper.beginUserInitiatedSignIn();
    }

    public boolean isSignedIn() {
        return helper.isSignedIn();
    }

    protected abstract void onSignInSucceeded();

    protected abstract void onSignInFailed();

    /** Hands the account choice's result to the helper. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        helper.onActivityResult(requestCode, resultCode, data);
    }
}
