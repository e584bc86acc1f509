/*
 * Receives download requests from a floating tab's web view. When external storage reports
 * mounted, every request parameter goes to a DownloadHelper built on the window's context.
 * Otherwise an alert with only an OK button is shown in place of the download.
 */
package com.sollato.tablet.floating;

import android.app.AlertDialog;
import android.os.Environment;
import android.webkit.DownloadListener;

import com.sollato.tablet.R;
import com.sollato.tablet.browser.DownloadHelper;

class DownloadStartListener implements DownloadListener {
    final WinTab tab;

    DownloadStartListener(WinTab tab) {
        this.tab = tab;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition,
            String mimetype, long contentLength) {
        // Only the exact mounted state passes this check, so read-only or removed storage ends in
        // the alert.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            DownloadHelper downloader = new DownloadHelper(tab.standOutWindow);
            downloader.startDownload(url, userAgent, contentDisposition, mimetype, contentLength,
                    null);
        } else {
            AlertDialog alertDialog = new AlertDialog.Builder(tab.standOutWindow)
                    .setTitle(R.string.download).setMessage(R.string.download_no_sdcard_dlg_msg)
                    .setPositiveButton(android.R.string.ok, null).create();
            // The overlay window type must be set before show() so the dialog can appear without an
            // activity window.
            alertDialog.getWindow().setType(StandOutWindow.OVERLAY_TYPE);
            alertDialog.show();
        }
    }

}
