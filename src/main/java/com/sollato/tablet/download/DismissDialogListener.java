/*
 * Cancel handler for the file name dialog: it only calls the owning activity's refreshAlertDialog
 * and starts no file operation.
 */
package com.sollato.tablet.download;

import android.view.View;

class DismissDialogListener implements View.OnClickListener {
    final FileManagerFragment fragment;
    DismissDialogListener(FileManagerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.activity.refreshAlertDialog();
    }
}
