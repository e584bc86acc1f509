/*
 * Runs the inherited KeySyncTask work behind a progress dialog and acts on its Boolean outcome on
 * the main thread. On success it resets the sync service and finishes the login activity with a
 * positive result. On failure it dismisses the dialog and reopens the first menu.
 */
package com.sollato.tablet.firefoxsync;

import com.sollato.tablet.widget.PopupManager;
import com.sollato.tablet.widget.ProgressParams;

public class SyncLoginTask extends KeySyncTask {

    protected UILoginActivity activity;

    public SyncLoginTask(UILoginActivity activity) {
        super(activity);
        this.activity = activity;
    }

    /**
     * The dialog is shown before the background work starts, so it stays up for the whole login.
     */
    protected void onPreExecute() {
        super.onPreExecute();

        ProgressParams confirmParams = activity.buildConfirmDialogParams();
        PopupManager progressDialog = activity.getProgressDialog();
        progressDialog.showProgressDialog(null, confirmParams);
    }

    protected void handleResult(Boolean success) {
        super.onPostExecute(success);

        if (success) {
            this.activity.resetSyncService();
            this.activity.finishWithResult(true);
        }
        else {
            PopupManager progressMgr = this.activity.getProgressDialog();
            if (progressMgr != null) {
                progressMgr.scheduleDismissProgressDialog(null);

                progressMgr.showDialog(null, activity.buildFirstMenuEntry());
            }
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        handleResult(result);
    }
}
