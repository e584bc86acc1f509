/*
 * Applied on the UI handler after a sync error. A 401 closes the sync popup and asks the user to
 * sign in again. For any other code, if the popup is still showing, its spinner is hidden, the
 * failure status is shown, and its button becomes a retry.
 */
package com.sollato.tablet.cloudcenter;

import com.sollato.tablet.R;
import com.sollato.tablet.widget.PopupDialog;

class SyncFailedRunnable implements Runnable {
    final int errorCode;
    final SyncListener outer;

    SyncFailedRunnable(SyncListener outer, int errorCode) {
        this.outer = outer;
        this.errorCode = errorCode;
    }

    @Override
    public void run() {
        // HTTP 401: credentials were rejected, ask the user to sign in again
        if (errorCode == 401) {
            if (outer.activity.syncDialog != null) {
                outer.activity.syncDialog.dismiss();
            }
            outer.activity.showSignInDialog();
        } else if (PopupDialog.isDialogShowing(outer.activity.syncDialog)) {
            outer.activity.setSyncProgressVisible(false);
            outer.activity.setSyncStatusText(outer.activity.getString(R.string.sync_failed));
            outer.activity.setSyncActionText(outer.activity.getString(R.string.btn_one_off_retry));
        }
    }
}
