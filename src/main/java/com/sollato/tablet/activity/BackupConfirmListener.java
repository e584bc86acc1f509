/*
 * Handles button clicks on the file-exists dialog: only a click with index 0 rebuilds the target
 * path from the current inputs and starts the backup; any other index does nothing.
 */
package com.sollato.tablet.activity;

import android.content.DialogInterface;

class BackupConfirmListener implements DialogInterface.OnClickListener {
    final BackupFragment fragment;

    BackupConfirmListener(BackupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == 0) {
            fragment.startBackupTask(fragment.buildBackupFilePath());
        }
    }
}
