/*
 * Receives the folder picker's result and, for request code 1 only, shows the chosen path in the
 * backup path view, where the next backup reads it.
 */
package com.sollato.tablet.activity;

import com.sollato.tablet.widget.PickerCallback;

class FolderSelectListener implements PickerCallback {
    final BackupFragment fragment;

    FolderSelectListener(BackupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(int requestCode, String result) {
        if (1 == requestCode) {
            fragment.mBackupPathView.setText(result);
        }
    }
}
