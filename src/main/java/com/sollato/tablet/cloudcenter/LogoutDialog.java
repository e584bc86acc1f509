/*
 * Progress dialog variant that hides the inherited action button. When positiveButton2 is clicked,
 * it calls logout on the activity's service and closes.
 */
package com.sollato.tablet.cloudcenter;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;

public class LogoutDialog extends SyncProgressDialog {
    final GoogleDriveActivity activity;
    
    public LogoutDialog(GoogleDriveActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }
    
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        actionButton.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        if (view == positiveButton2)
            try {
                // dismiss runs only after logout returns; if the remote call throws, the dialog
                // stays open.
                activity.service.logout();
                dismiss();
            } catch (RemoteException remoteexception) {
                remoteexception.printStackTrace();
            }
    }
}
