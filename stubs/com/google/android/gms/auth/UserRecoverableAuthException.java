// Stand-in for com.google.android.gms.auth.UserRecoverableAuthException of Google Play services
// (auth), which no registry reachable here serves.
package com.google.android.gms.auth;

import android.content.Intent;

/**
 * A token needs the user's consent first; getIntent opens the screen that asks for it.
 */
public class UserRecoverableAuthException extends GoogleAuthException {
    private final Intent intent;

    public UserRecoverableAuthException(String message, Intent intent) {
        super(message);
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent == null ? null : new Intent(intent);
    }
}
