// Stand-in for com.google.android.gms.auth.GoogleAuthException of Google Play services (auth),
// which no registry reachable here serves. Thrown by the GoogleAuthUtil stand-in.
package com.google.android.gms.auth;

/**
 * A token could not be had and the user can't fix it from a screen, e.g. an unknown account.
 */
public class GoogleAuthException extends Exception {

    public GoogleAuthException(String message) {
        super(message);
    }
}
