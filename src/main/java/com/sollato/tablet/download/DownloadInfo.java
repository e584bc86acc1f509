package com.sollato.tablet.download;

import android.database.Cursor;
import android.net.Uri;

import java.io.File;

/**
 * One row of the download provider, as the service, the downloader and the notifier read it.
 * status holds the codes DownloadContract describes (100-199 running, 200 and up finished);
 * visibility 1 shows the download once finished, 2 never shows it.
 */
public class DownloadInfo {
    public long id;
    /**
     * Downloads with the same key share one progress notification.
     */
    public String key;
    /**
     * Content text of the progress notification: the host the file comes from.
     */
    public String title;
    /**
     * The name shown for the download: the row's title, else the last part of its path.
     */
    public String fileName;
    public int status;
    public int visibility;
    public int destination;
    public long currentBytes;
    public long totalBytes;
    public long lastModified;

    public String url;
    public String userAgent;
    public String contentDisposition;
    public String mimeType;
    /**
     * Full path of the target file (column _data); null until the downloader has named it.
     */
    public String path;
    /**
     * 0 runs, 1 is paused by the user.
     */
    public int control;
    public int numFailed;
    public String etag;
    /**
     * 1 once the server has shown it cannot resume, so a pause restarts the file.
     */
    public int byteRange;

    /**
     * Reads the row at the cursor's position; the cursor must hold every provider column.
     */
    static DownloadInfo read(Cursor c, String key) {
        DownloadInfo info = new DownloadInfo();
        info.id = c.getLong(c.getColumnIndexOrThrow("_id"));
        info.key = key;
        info.url = c.getString(c.getColumnIndexOrThrow("uri"));
        info.userAgent = c.getString(c.getColumnIndexOrThrow("useragent"));
        info.contentDisposition = c.getString(c.getColumnIndexOrThrow("content_disposition"));
        info.mimeType = c.getString(c.getColumnIndexOrThrow("mimetype"));
        info.path = c.getString(c.getColumnIndexOrThrow("_data"));
        info.status = c.getInt(c.getColumnIndexOrThrow("status"));
        info.control = c.getInt(c.getColumnIndexOrThrow("control"));
        info.visibility = c.getInt(c.getColumnIndexOrThrow("visibility"));
        info.destination = c.getInt(c.getColumnIndexOrThrow("destination"));
        info.currentBytes = c.getLong(c.getColumnIndexOrThrow("current_bytes"));
        info.totalBytes = c.getLong(c.getColumnIndexOrThrow("total_bytes"));
        info.lastModified = c.getLong(c.getColumnIndexOrThrow("lastmod"));
        info.numFailed = c.getInt(c.getColumnIndexOrThrow("numfailed"));
        info.etag = c.getString(c.getColumnIndexOrThrow("etag"));
        info.byteRange = c.getInt(c.getColumnIndexOrThrow("byte_range"));

        info.fileName = c.getString(c.getColumnIndexOrThrow("title"));
        if ((info.fileName == null || info.fileName.length() == 0) && info.path != null) {
            info.fileName = new File(info.path).getName();
        }
        info.title = info.url == null ? null : Uri.parse(info.url).getHost();
        return info;
    }
}
