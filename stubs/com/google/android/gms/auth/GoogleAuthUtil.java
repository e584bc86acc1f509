// Stand-in for com.google.android.gms.auth.GoogleAuthUtil of Google Play services (auth), which
// no registry reachable here serves. google-api-client-android's GoogleAccountCredential calls
// getToken and invalidateToken. Tokens come from the device's AccountManager, from whatever
// authenticator holds the "com.google" accounts.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.IOException;

public final class GoogleAuthUtil {
    public static final String GOOGLE_ACCOUNT_TYPE = "com.google";

    private GoogleAuthUtil() {
    }

    /**
     * Blocks, so it must not run on the main thread. scope is the token type asked of the
     * authenticator, e.g. "oauth2:https://www.googleapis.com/auth/drive.appdata".
     *
     * @throws GoogleAuthException the account is not on the device or no token was given
     * @throws UserRecoverableAuthException the authenticator needs the user first
     */
    public static String getToken(Context context, String accountName, String scope)
            throws IOException, GoogleAuthException {
        AccountManager manager = AccountManager.get(context);
        Account account = null;
        for (Account a : manager.getAccountsByType(GOOGLE_ACCOUNT_TYPE)) {
            if (a.name.equals(accountName)) {
                account = a;
            }
        }
        if (account == null) {
            throw new GoogleAuthException("BadUsername");
        }
        Bundle result;
        try {
            result = manager.getAuthToken(account, scope, null, false, null, null).getResult();
        } catch (OperationCanceledException e) {
            throw new GoogleAuthException("Canceled");
        } catch (AuthenticatorException e) {
            throw new GoogleAuthException(String.valueOf(e.getMessage()));
        }
        Intent consent = result.getParcelable(AccountManager.KEY_INTENT);
        if (consent != null) {
            throw new UserRecoverableAuthException("NeedPermission", consent);
        }
        String token = result.getString(AccountManager.KEY_AUTHTOKEN);
        if (token == null) {
            throw new GoogleAuthException("Unknown");
        }
        return token;
    }

    /**
     * Drops a token the server refused, so the next getToken asks for a new one.
     */
    public static void invalidateToken(Context context, String token) {
        AccountManager.get(context).invalidateAuthToken(GOOGLE_ACCOUNT_TYPE, token);
    }
}
