/*
 * Cancels the fragment's current backup task when its progress dialog is cancelled, logging the
 * task status and the cancel result, and shows the cancellation toast only when the cancel call
 * succeeded.
 */
package com.sollato.tablet.activity;

import android.content.DialogInterface;

import com.sollato.tablet.R;
import com.sollato.tablet.util.Logger;

class BackupCancelListener implements DialogInterface.OnCancelListener {
    final BackupFragment fragment;

    BackupCancelListener(BackupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (fragment.mBackupTask != null) {
            Logger.info("backup", "cancel async task, status=" + fragment.mBackupTask.getStatus());
            // Passing true also interrupts the worker thread; cancel returns false when the task
            // can no longer be cancelled, for example because it already finished.
            boolean res = fragment.mBackupTask.cancel(true);
            Logger.info("backup", "cancel async task, result=" + res);
            if (res) {
                fragment.mActivity.showToastText(fragment.mActivity.getString(R.string.toast_backup_cancelled));
            }
        }
    }
}
