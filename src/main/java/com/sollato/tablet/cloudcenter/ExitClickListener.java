/*
 * Click listener that closes the given popup, resets the stored account through
 * DataService.resetAccount and then finishes the activity, in that order.
 */
package com.sollato.tablet.cloudcenter;

import android.view.View;

import com.sollato.tablet.widget.PopupDialog;

class ExitClickListener implements android.view.View.OnClickListener {
    
    final GoogleDriveActivity activity;
    final PopupDialog dialog;
    
    ExitClickListener(GoogleDriveActivity googleDriveActivity, PopupDialog popupDialog) {
        activity = googleDriveActivity;
        dialog = popupDialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        DataService.resetAccount(activity);
        activity.finish();
    }
}
