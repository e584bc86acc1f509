/*
 * Runs one backup off the main thread. onPreExecute shows the cancelable progress dialog,
 * doInBackground writes to the single path argument through writeBookmarks, and onPostExecute
 * dismisses the dialog. A non-empty result means success: the toast shows the path and the folder
 * in the path view is remembered. Otherwise any file at the result path is removed and a failure
 * toast is shown.
 */
package com.sollato.tablet.activity;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.sollato.tablet.R;
import com.sollato.tablet.util.Logger;

import java.io.File;

class BackupTask extends AsyncTask<String, Void, String> {
    final BackupFragment fragment;

    BackupTask(BackupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected String doInBackground(String... params) {
        // Only the first argument is used.
        String filePath = params[0];
        return fragment.writeBookmarks(filePath);
    }

    @Override
    protected void onPostExecute(String result) {
        // After a successful cancel, AsyncTask calls onCancelled instead of this method, so this
        // dismissal does not run for a cancelled backup.
        super.onPostExecute(result);
        fragment.mActivity.dismissPopupDialog();

        if (!TextUtils.isEmpty(result)) {
            Logger.info("backup", "backup bookmark ok");
            String toast = fragment.mActivity.getResources().getString(R.string.toast_backup_ok, result);
            fragment.mActivity.showToastText(toast);
            String backupPath = fragment.mBackupPathView.getText().toString().trim();
            if (!TextUtils.isEmpty(backupPath)) {
                fragment.saveBackupPath(backupPath);
            }
        } else {
            Logger.info("backup", "backup bookmark failed, remove file, result=" + result);
            if (result != null) {
                File file = new File(result);
                if (file.exists()) {
                    file.delete();
                }
            }

            String toast = fragment.mActivity.getResources().getString(R.string.toast_backup_failed);
            fragment.mActivity.showToastText(toast);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        fragment.showProgressDialog();
    }
}
