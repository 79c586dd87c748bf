/*
 * Plain stand-in for the sign-in helper of the Play Games base activity, not the real service.
 * The account choice is the host's screen: sign-in starts an Intent with ACTION_SIGN_IN for a
 * result, and RESULT_OK with the account name in EXTRA_ACCOUNT_NAME signs in as that player (the
 * account name is the player id); any other answer is a failed sign-in.
 */
package com.google.example.games.basegameutils;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

public final class GameHelper {
    /** Action of the account-choice screen that sign-in starts. */
    public static final String ACTION_SIGN_IN = "com.google.example.games.basegameutils.SIGN_IN";
    /** Extra of the account-choice result: the chosen account, used as the player id. */
    public static final String EXTRA_ACCOUNT_NAME = AccountManager.KEY_ACCOUNT_NAME;

    private static final int RC_SIGN_IN = 9001;

    private final BaseGameActivity activity;
    /** Null while nobody is signed in. */
    private String playerId = null;

    GameHelper(BaseGameActivity activity) {
        this.activity = activity;
    }

    /** Sets the helper up: nobody is signed in yet. */
    public void setup() {
        playerId = null;
    }

    public boolean isSignedIn() {
        return playerId != null;
    }

    /** The signed-in player, or null. */
    public String getPlayerId() {
        return playerId;
    }

    void beginUserInitiatedSignIn() {
        if (isSignedIn()) {
            activity.onSignInSucceeded();
        } else {
            activity.startActivityForResult(new Intent(ACTION_SIGN_IN), RC_SIGN_IN);
        }
    }

    void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != RC_SIGN_IN) {
            return;
        }
        String accountName = data != null ? data.getStringExtra(EXTRA_ACCOUNT_NAME) : null;
        if (resultCode == Activity.RESULT_OK && accountName != null) {
            playerId = accountName;
            activity.onSignInSucceeded();
        } else {
            activity.onSignInFailed();
        }
    }
}
