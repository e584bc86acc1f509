package com.sollato.tablet.browser;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.sollato.tablet.R;
import com.sollato.tablet.download.DownloadContract;
import com.sollato.tablet.util.BrowserUtils;
import com.sollato.tablet.util.Logger;

/**
 * Hands a download a page asked for to the app's download manager: a row in the download
 * provider, which starts DownloadService to fetch it.
 */
public class DownloadHelper {
    private final Context context;

    public DownloadHelper(Context context) {
        this.context = context;
    }

    /**
     * Queues the URL. title is the file name to save under, or null to take it from the URL and
     * the response. Without mounted storage only a dialog says so.
     */
    public void startDownload(String url, String userAgent, String contentDisposition,
            String mimeType, long contentLength, String title) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (!BrowserUtils.isExternalStorageMounted(context)) {
            new AlertDialog.Builder(context)
                    .setTitle(R.string.download_no_sdcard_dlg_title)
                    .setMessage(R.string.download_no_sdcard_dlg_msg)
                    .setPositiveButton(R.string.ok, null)
                    .show();
            return;
        }
        ContentValues values = new ContentValues();
        values.put("uri", url);
        values.put("useragent", userAgent);
        values.put("content_disposition", contentDisposition);
        values.put("mimetype", mimeType);
        values.put("total_bytes", contentLength > 0 ? contentLength : -1);
        if (title != null) {
            values.put("title", title);
        }
        Uri row = null;
        try {
            row = context.getContentResolver().insert(DownloadContract.CONTENT_URI, values);
        } catch (RuntimeException e) {
            Logger.error("download", "could not queue " + url, e);
        }
        Toast.makeText(context, row != null ? R.string.download_pending : R.string.cannot_download,
                Toast.LENGTH_SHORT).show();
    }
}
