/*
 * Sets the fragment's picker reference back to null when the folder picker is dismissed, so a
 * closed dialog is not kept.
 */
package com.sollato.tablet.activity;

import android.content.DialogInterface;

class FilePickerDismissListener implements DialogInterface.OnDismissListener {
    final BackupFragment fragment;

    FilePickerDismissListener(BackupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        fragment.mFolderDialog = null;
    }
}
