/*
 * Runs on the UI handler when a sync finishes. It refreshes the shown sync info, toasts completion
 * and dismisses the sync popup if it is still showing.
 */
package com.sollato.tablet.cloudcenter;

import com.sollato.tablet.R;
import com.sollato.tablet.util.BrowserUtils;
import com.sollato.tablet.widget.PopupDialog;

class SyncFinishedRunnable implements Runnable {
    final SyncListener outer;

    SyncFinishedRunnable(SyncListener outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        outer.activity.updateSyncInfo();
        BrowserUtils.showToast(outer.activity, R.string.sync_finished);
        if (PopupDialog.isDialogShowing(outer.activity.syncDialog)) {
            outer.activity.syncDialog.dismiss();
        }
    }
}
