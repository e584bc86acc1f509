package com.sollato.tablet.cloudcenter;

import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.os.Bundle;
import android.os.RemoteException;

import com.sollato.tablet.util.Logger;

/**
 * Called when the account manager has asked the user for the account's password again. The list
 * of backups, which failed for want of it, is then loaded again, as after a granted sign-in
 * (request 2).
 */
class AccountUpdateCallback implements AccountManagerCallback<Bundle> {
    final GoogleDriveActivity activity;

    AccountUpdateCallback(GoogleDriveActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run(AccountManagerFuture<Bundle> future) {
        try {
            // Throws when the user cancelled or the authenticator failed; nothing is retried then.
            future.getResult();
            if (activity.service != null) {
                activity.service.startSync();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            Logger.e("ds", "account password not updated: " + e);
        }
    }
}
