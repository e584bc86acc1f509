/*
 * Signs the data service in to a Google account on a background thread. signInAccount points the
 * service's credential at the account and fetches a token; only then does it build the Drive
 * service and store the account name in the service and its saved settings. It returns 0 on
 * success, -5 with an intent or -8 with the account for authorisation problems, and -2 for
 * anything else. onPreExecute broadcasts onStart to every registered callback, and onResult
 * answers with onComplete, a recovery notification or onProgress carrying the failure code, then
 * lets the service stop if it may.
 */
package com.sollato.tablet.cloudcenter;

import android.os.RemoteException;

import com.sollato.tablet.cloudcenter.DataService.MyActionResult;
import com.sollato.tablet.util.Logger;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAuthIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;

class SetAccountTask extends DataServiceTask {
    final DataService service3;

    SetAccountTask(DataService service) {
        super(service);
        service3 = service;
    }

    @Override
    protected MyActionResult doInBackground(String... params) {
        return signInAccount(params);
    }

    @Override
    protected void onResult(MyActionResult result) {
        if (result.action == 0) {
            int N = service3.callbacks.beginBroadcast();
            for (int i = 0; i < N; i++) {
                try {
                    service3.callbacks.getBroadcastItem(i).onComplete();
                } catch (RemoteException e) {
                    // The RemoteCallbackList will take care of removing
                    // the dead object for us.
                    e.printStackTrace();
                }
            }
            service3.callbacks.finishBroadcast();
        } else if (result.action == -5) {
            // Authorisation failures go to the service's recovery notifiers with 0; any other
            // code, such as -2, is passed to the callbacks' onProgress.
            service3.notifyRecoveryIntent(result.intent, 0);
        } else if (result.action == -8) {
            service3.notifyRecoveryAccount(result.account, 0);
        } else {
            int N = service3.callbacks.beginBroadcast();
            for (int i = 0; i < N; i++) {
                try {
                    service3.callbacks.getBroadcastItem(i).onProgress(result.action);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            service3.callbacks.finishBroadcast();
        }

        super.onResult(result);

        service3.stopSelfIfNeeded();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        Logger.e("ds", "SetAccountTask start...");

        int count = service3.callbacks.beginBroadcast();
        for (int i = 0; i < count; i++) {
            try {
                service3.callbacks.getBroadcastItem(i).onStart();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        service3.callbacks.finishBroadcast();
    }

    protected MyActionResult signInAccount(String... params) {
        MyActionResult result = new MyActionResult();

        // params must hold the account name at index 0; it is read outside the try, so a missing
        // argument is not turned into a result code.
        String accountName = params[0];
        // Each subclass is caught before its parent, UserRecoverableAuthException before
        // GoogleAuthException and UserRecoverableAuthIOException before GoogleAuthIOException, so
        // recoverable cases keep their intent.
        try {
            Logger.e("ds", "SetAccountTask accountName = " + accountName);
            // The credential takes the new name before getToken, so after a failure it holds that
            // name while driveService and accountName keep their previous values.
            service3.credential.setSelectedAccountName(accountName);
            service3.credential.getToken();
            service3.driveService = service3.buildDriveService();
            service3.accountName = accountName;
            DataService.saveAccount(service3, accountName);
            Logger.e("ds", "SetAccountTask getToken succeed...");
            result.action = 0;

        } catch (UserRecoverableAuthException e) {
            Logger.e("ds", "SetAccountTask getToken failed...UserRecoverableAuthException");
            e.printStackTrace();
            result.intent = e.getIntent();
            result.action = -5;

        } catch (UserRecoverableAuthIOException e) {
            Logger.e("ds", "SetAccountTask getToken failed...UserRecoverableAuthIOException");
            e.printStackTrace();
            result.intent = e.getIntent();
            result.action = -5;

        } catch (GoogleAuthException e) {
            Logger.e("ds", "SetAccountTask getToken failed...GoogleAuthException");
            result.action = -8;
            result.account = accountName;

        } catch (GoogleAuthIOException e) {
            Logger.e("ds", "SetAccountTask getToken failed...GoogleAuthIOException");
            result.account = accountName;
            result.action = -8;

        } catch (Exception e) {
            Logger.e("ds", "SetAccountTask getToken failed..." + e);
            e.printStackTrace();
            result.action = -2;
        }
        return result;
    }
}
