/*
 * Lets the user pick a Google account for cloud backup. A click dismisses the popup and launches
 * the account chooser for the Drive appdata OAuth scope. The result comes back to the activity's
 * onActivityResult under request code 1.
 */
package com.sollato.tablet.cloudcenter;

import android.view.View;
import android.widget.Toast;

import com.sollato.tablet.R;
import com.sollato.tablet.widget.PopupDialog;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;

import java.util.Collections;

class AccountChooserClickListener implements View.OnClickListener {
    final CloudCenterActivity activity;
    final PopupDialog dialog;

    AccountChooserClickListener(CloudCenterActivity activity, PopupDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(activity,
                Collections.singleton("https://www.googleapis.com/auth/drive.appdata"));

        // Any failure while building or launching the chooser intent is caught here. It is then
        // shown as a long toast, so the click does not crash the activity.
        try {
            activity.startActivityForResult(credential.newChooseAccountIntent(), 1);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity.getApplicationContext(), R.string.multiaccounts_not_available, 1).show();
        }
    }
}
