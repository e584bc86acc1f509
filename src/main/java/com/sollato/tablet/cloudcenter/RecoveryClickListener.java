/*
 * Handles the sync popup's action button. If the sync service reports that a sync is already
 * running, the popup is dismissed. Otherwise, while the popup is showing, the popup switches to
 * its in-progress spinner, status and cancel label, and a new sync starts.
 */
package com.sollato.tablet.cloudcenter;

import android.os.RemoteException;
import android.view.View;

import com.sollato.tablet.R;
import com.sollato.tablet.widget.PopupDialog;

class RecoveryClickListener implements View.OnClickListener {
    final CloudCenterActivity activity;

    RecoveryClickListener(CloudCenterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Stays false when the service is unbound or the query fails, so in those cases the click
        // starts a new sync.
        boolean synced = false;
        if (activity.firefoxSyncService != null) {
            try {
                synced = activity.firefoxSyncService.isSyncing();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        if (synced) {
            if (activity.syncDialog != null)
                activity.syncDialog.dismiss();
        } else if (PopupDialog.isDialogShowing(activity.syncDialog)) {
            activity.setSyncProgressVisible(true);
            activity.setSyncStatusText(activity.getString(R.string.sync_now));
            activity.setSyncActionText(activity.getString(R.string.btn_sync_cancel));
            activity.startSync();
        }
    }
}
