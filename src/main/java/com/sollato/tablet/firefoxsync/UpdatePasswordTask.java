/*
 * Background key task for a password update. It shows a progress dialog before it runs; on success
 * it requests a sync and finishes the activity with true, and on failure it closes the progress
 * dialog and shows the menu dialog.
 */
package com.sollato.tablet.firefoxsync;

import android.content.Context;

import com.sollato.tablet.widget.DialogParams;
import com.sollato.tablet.widget.ProgressParams;

class UpdatePasswordTask extends KeySyncTask {
    final UIUpdatePasswordActivity activity;

    public UpdatePasswordTask(UIUpdatePasswordActivity flow, Context context) {
        super(context);
        this.activity = flow;
    }

    protected void onPreExecute() {
        super.onPreExecute();

        ProgressParams p = activity.buildConfirmDialogParams();
        activity.progressDialog.showProgressDialog(null, p);
    }

    protected void onPostExecute(Boolean securityOkay) {
        handleResult(securityOkay);
    }

    protected void handleResult(Boolean securityOkay) {
        // The base class's post-execute step runs first, before either outcome is handled.
        super.onPostExecute(securityOkay);
        if (securityOkay) {
            FirefoxSyncService.requestSync(activity);
            activity.finishWithResult(true);
        } else if (activity.progressDialog != null) {
            activity.progressDialog.scheduleDismissProgressDialog(null);
            DialogParams p = activity.buildMenuEntry();
            activity.progressDialog.showDialog(null, p);
        }
    }
}
