/*
 * On click, dismisses the sync popup if one exists, then asks the sync service to start a sync,
 * but only when the service is bound. A RemoteException is printed and otherwise ignored.
 */
package com.sollato.tablet.cloudcenter;

import android.os.RemoteException;
import android.view.View;

class CancelClickListener implements View.OnClickListener {
    final CloudCenterActivity activity;

    CancelClickListener(CloudCenterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.syncDialog != null)
            activity.syncDialog.dismiss();

        if (activity.firefoxSyncService != null)
            try {
                activity.firefoxSyncService.startSync();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
    }
}
