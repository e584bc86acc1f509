/*
 * Handles the three download-notification actions for the row named by the intent's data uri. Each
 * path with a uri first calls hideNotification, then opens the Downloads page or the downloaded
 * file. hideNotification reads status and visibility from the row and sets visibility to 0 only
 * for a completed row whose visibility is 1; it then cancels the notification whose id is the row
 * id. openDownload reads _data and mimetype and falls back to openDownloadList when the file is
 * gone or no activity takes the view intent.
 */
package com.sollato.tablet.download;

import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.sollato.tablet.BrowserActivity;
import com.sollato.tablet.util.Logger;

import java.io.File;

/**
 * Handles the download notifications: DOWNLOAD_LIST opens the Downloads page, DOWNLOAD_OPEN opens
 * the finished file, DOWNLOAD_HIDE records that the user dismissed it. The data is the row's
 * all_downloads uri.
 */
public class DownloadReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Uri uri = intent.getData();
        Logger.d("downloadreceiver", "onReceive, action=" + action + ", uri=" + uri);

        if ("com.sollato.tablet.download.action.DOWNLOAD_LIST".equals(action)) {
            // When the multiple extra is true, no row is hidden and only the Downloads page opens;
            // a missing extra counts as false.
            if (uri != null && !intent.getBooleanExtra("multiple", false)) {
                hideNotification(context, uri);
            }
            openDownloadList(context);
        } else if ("com.sollato.tablet.download.action.DOWNLOAD_OPEN".equals(action)) {
            // DOWNLOAD_OPEN without data does nothing at all, not even the list page.
            if (uri != null) {
                // The notification is hidden before the open, so it goes away even when the file
                // turns out to be missing.
                hideNotification(context, uri);
                openDownload(context, uri);
            }
        } else if ("com.sollato.tablet.download.action.DOWNLOAD_HIDE".equals(action)) {
            if (uri != null) {
                hideNotification(context, uri);
            }
        }
    }

    /**
     * A finished download stops being announced (visibility 0) and its notification goes.
     */
    private void hideNotification(Context context, Uri uri) {
        Cursor c = context.getContentResolver().query(uri, new String[] { "status", "visibility" },
                null, null, null);
        // With no cursor the method returns before the cancel, so the notification stays up.
        if (c == null) {
            return;
        }
        try {
            // Indexes follow the projection: 0 is status, 1 is visibility. A running row, or one
            // with any visibility other than 1, is left unchanged.
            if (c.moveToFirst() && DownloadContract.isCompletedStatus(c.getInt(0))
                    && c.getInt(1) == 1) {
                ContentValues values = new ContentValues();
                values.put("visibility", 0);
                context.getContentResolver().update(uri, values, null, null);
            }
        } finally {
            c.close();
        }
        NotificationManager nm = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);
        // The notification id is the row id from the uri's last segment, cast to int; for .../42
        // it cancels 42, the same int id DownloadService passes to cancelNotification.
        nm.cancel((int) ContentUris.parseId(uri));
    }

    /**
     * Web pages and text open in this browser, other types in whatever app takes them. A file
     * that is gone or that nothing opens leads to the Downloads page instead.
     */
    private void openDownload(Context context, Uri uri) {
        String path = null;
        String mimeType = null;
        Cursor c = context.getContentResolver().query(uri, new String[] { "_data", "mimetype" },
                null, null, null);
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    path = c.getString(0);
                    mimeType = c.getString(1);
                }
            } finally {
                c.close();
            }
        }
        // A null path, a deleted file or a path that is not a regular file all lead to the list
        // page.
        if (path == null || !new File(path).isFile()) {
            openDownloadList(context);
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), mimeType == null ? "" : mimeType);
        // The context here is a receiver's, not an activity's, so starting an activity needs a new
        // task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // These four types are sent explicitly to BrowserActivity; every other type is resolved by
        // the system.
        if ("text/html".equals(mimeType) || "text/plain".equals(mimeType)
                || "application/xhtml+xml".equals(mimeType)
                || "application/vnd.wap.xhtml+xml".equals(mimeType)) {
            intent.setClass(context, BrowserActivity.class);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Thrown when nothing handles the type; the user lands on the Downloads page instead.
            Logger.w("downloadreceiver", "no activity for " + mimeType);
            openDownloadList(context);
        }
    }

    private void openDownloadList(Context context) {
        Intent intent = new Intent(context, DownloadPage.class);
        // CLEAR_TOP reuses an existing Downloads page in its task, clearing the activities above
        // it, rather than stacking a second one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }
}
