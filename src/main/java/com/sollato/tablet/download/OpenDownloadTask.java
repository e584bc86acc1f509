package com.sollato.tablet.download;

import android.os.AsyncTask;

import com.sollato.tablet.R;

import java.io.File;

/**
 * Checks off the main thread that a finished download's file is still there, then opens it or
 * says it is missing. Parameters: id, path, title, mime type.
 */
class OpenDownloadTask extends AsyncTask<Object, Void, Boolean> {
    final DownloadsFragment fragment;
    private String path;
    private String mimeType;

    OpenDownloadTask(DownloadsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected Boolean doInBackground(Object... params) {
        path = (String) params[1];
        mimeType = (String) params[3];
        return path != null && new File(path).isFile();
    }

    @Override
    protected void onPostExecute(Boolean exists) {
        if (exists) {
            fragment.openDownload(200, path, mimeType);
        } else {
            fragment.downloadPage.showToast(R.string.msg_file_missing);
        }
    }
}
