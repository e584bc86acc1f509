/*
 * Runs when the account manager's password re-entry flow finishes. It clears waitingForAuth so the
 * handler may launch auth screens again, and it replays the pending action only if getResult
 * succeeds. In every case it resets pendingAction to -1 afterwards.
 */
package com.sollato.tablet.cloudcenter;

import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.os.Bundle;

import java.io.IOException;

import com.sollato.tablet.util.Logger;

class PasswordReinputCallback implements AccountManagerCallback<Bundle> {
    final CloudCenterActivity activity;

    PasswordReinputCallback(CloudCenterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run(AccountManagerFuture<Bundle> future) {
        activity.waitingForAuth = false;
        Logger.e("ds", "account passowrd re-inputted.................");
        try {
            // getResult throws if the user cancelled or authentication failed. Those cases are
            // only printed, and the pending action is dropped.
            future.getResult();
            activity.handlePendingAction();
        } catch (OperationCanceledException e) {
            e.printStackTrace();
        } catch (AuthenticatorException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        activity.pendingAction = -1;
    }
}
