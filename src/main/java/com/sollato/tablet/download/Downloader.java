/*
 * Runs one download row to its end and reports back to DownloadService. runDownload calls
 * download, turns its result or exception into a status, writes it through finish unless the
 * transfer was stopped, and always calls onDownloaderDone. download marks the row 192, works out a
 * resume offset and sends the request; on a full response startFile resets type, length, validator
 * and byte_range, choosing a path through FileNameUtils.chooseDownloadPath with this object passed
 * in. transfer copies the body, and every PROGRESS_INTERVAL_MS reportProgress rereads control and
 * writes the progress. The shared DownloadInfo is updated as it goes, and finish reads its final
 * counts.
 */
package com.sollato.tablet.download;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import com.sollato.tablet.browser.BrowserSettings;
import com.sollato.tablet.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches one download row over HTTP into the download folder, on a DownloaderThread. Progress,
 * the chosen path and the final status go back into the row. The user's pause (control 1) and
 * delete are seen at each progress write and stop the transfer; a later resume continues the
 * partial file with a Range request when the server allows it.
 */
class Downloader {
    private static final String TAG = "downloader";
    /**
     * Minimum gap between progress writes; a pause is therefore seen up to about this long plus
     * one read after it is set.
     */
    private static final long PROGRESS_INTERVAL_MS = 500;
    /**
     * Returned by download when the user paused or deleted the row, which then keeps what the
     * user wrote.
     */
    private static final int STOPPED = -1;

    /**
     * Used for its content resolver, for onDownloaderDone and as the context passed to
     * chooseDownloadPath.
     */
    private final DownloadService service;
    private final DownloadSystem system;
    private final ContentResolver resolver;
    /**
     * Updated in place by startFile, transfer and recordDownloadPath; DownloadService reads its id
     * to drop this entry from running.
     */
    final DownloadInfo info;
    private final Uri rowUri;

    Downloader(DownloadService service, DownloadSystem system, DownloadInfo info) {
        this.service = service;
        this.system = system;
        this.resolver = service.getContentResolver();
        this.info = info;
        // The row's own uri: CONTENT_URI with the id appended, e.g. id 42 gives .../42.
        this.rowUri = ContentUris.withAppendedId(DownloadContract.CONTENT_URI, info.id);
    }

    void runDownload() {
        Logger.d(TAG, "start download id=" + info.id + ", url=" + info.url);
        try {
            int status;
            try {
                status = download();
            } catch (DownloadException e) {
                Logger.w(TAG, "download id=" + info.id + " failed: " + e.getMessage());
                // The exception's code becomes the row's final status.
                status = e.errorCode;
            } catch (RuntimeException e) {
                // ends the row, or the service would start it again and again
                Logger.error(TAG, "download id=" + info.id + " failed", e);
                // 491 is the status written for any unexpected runtime failure.
                status = 491;
            }
            // STOPPED means reportProgress already wrote 193 or found the row deleted, so finish
            // must not overwrite it.
            if (status != STOPPED) {
                finish(status);
            }
        } finally {
            // Runs on every outcome, including errors, so the id always leaves running and the
            // service schedules another pass.
            service.onDownloaderDone(this);
        }
    }

    private int download() throws DownloadException {
        ContentValues running = new ContentValues();
        // Written before any network work; if the process dies mid-transfer the row stays 192,
        // which the service treats as pending.
        running.put("status", 192);
        resolver.update(rowUri, running, null, null);

        File file = info.path != null ? new File(info.path) : null;
        // Resume only when the row is marked resumable (byte_range 0) and a partial file exists.
        // E.g. 300000 bytes on disk sends Range bytes=300000-. The empty file made by
        // recordDownloadPath gives offset 0 and no Range header.
        long offset = (file != null && info.byteRange == 0 && file.exists()) ? file.length() : 0;

        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(info.url).openConnection();
            // A 20 s read timeout surfaces in transfer as an IOException and ends as 495.
            conn.setConnectTimeout(20000);
            conn.setReadTimeout(20000);
            if (info.userAgent != null) {
                conn.setRequestProperty("User-Agent", info.userAgent);
            }
            if (offset > 0) {
                conn.setRequestProperty("Range", "bytes=" + offset + "-");
                if (info.etag != null) {
                    // With If-Range the server returns 206 only if the entity still matches the
                    // etag, otherwise a full 200.
                    conn.setRequestProperty("If-Range", info.etag);
                }
            }

            int code = conn.getResponseCode();
            // On 200 the offset drops to 0, so transfer opens the file without append and rewrites
            // it from the start.
            if (code == HttpURLConnection.HTTP_OK) {
                // a full body: the server ignored the range or the file changed
                offset = 0;
                file = startFile(conn, file);
            } else if (code != HttpURLConnection.HTTP_PARTIAL || offset == 0) {
                throw new DownloadException(code >= 400 && code < 600 ? code : 494,
                        "unexpected http status " + code);
            }
            return transfer(conn.getInputStream(), file, offset);
        } catch (IOException e) {
            // Covers failures while connecting, reading the response code or opening the stream;
            // IOExceptions during the copy are handled in transfer.
            throw new DownloadException(496, "http request failed", e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Takes type, length and validator from a full response, names the file when the row has no
     * path yet, and records all of it in the row.
     */
    private File startFile(HttpURLConnection conn, File file) throws DownloadException {
        // The row keeps its earlier type when the response gives none that normalizes.
        String mimeType = FileNameUtils.normalizeMimeType(conn.getContentType());
        if (mimeType != null) {
            info.mimeType = mimeType;
        }
        // -1 marks an unknown length.
        info.totalBytes = parseLength(conn.getHeaderField("Content-Length"));
        info.etag = conn.getHeaderField("ETag");
        // Only Accept-Ranges: bytes (any case) marks the row resumable; a missing or other value
        // gives 1 and turns off later Range requests.
        info.byteRange = "bytes".equalsIgnoreCase(conn.getHeaderField("Accept-Ranges")) ? 0 : 1;

        // A row that already has a path keeps it, even when the server restarts the body.
        if (file == null) {
            String disposition = conn.getHeaderField("Content-Disposition");
            // The response's Content-Disposition takes precedence over the one stored in the row.
            String path = FileNameUtils.chooseDownloadPath(service, info.url, null,
                    disposition != null ? disposition : info.contentDisposition,
                    conn.getHeaderField("Content-Location"), info.mimeType, info.destination,
                    info.totalBytes, false, this, null);
            file = new File(path);
        }

        ContentValues values = new ContentValues();
        values.put("mimetype", info.mimeType);
        values.put("total_bytes", info.totalBytes);
        // Reset because a full body starts over from byte zero.
        values.put("current_bytes", 0);
        values.put("etag", info.etag);
        values.put("byte_range", info.byteRange);
        resolver.update(rowUri, values, null, null);
        return file;
    }

    private static long parseLength(String value) {
        try {
            // Surrounding spaces are trimmed; a non-numeric value such as abc gives -1.
            return value == null ? -1 : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private int transfer(InputStream in, File file, long offset) throws DownloadException {
        OutputStream out = null;
        long current = offset;
        try {
            // Appends only on a resume; otherwise any old content is truncated.
            out = new FileOutputStream(file, offset > 0);
            byte[] buffer = new byte[8192];
            long lastTime = system.currentTimeMillis();
            long lastBytes = current;
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                current += n;
                long now = system.currentTimeMillis();
                if (now - lastTime >= PROGRESS_INTERVAL_MS) {
                    // Bytes per second over the last interval; e.g. 250000 bytes in 500 ms gives
                    // 500000.
                    long speed = (current - lastBytes) * 1000 / (now - lastTime);
                    if (!reportProgress(current, speed)) {
                        // Leaves without setting currentBytes; the finally block still closes both
                        // streams.
                        return STOPPED;
                    }
                    lastTime = now;
                    lastBytes = current;
                }
            }
        } catch (IOException e) {
            // Recorded so finish stores how far the copy got before the failure.
            info.currentBytes = current;
            throw new DownloadException(495, "transfer interrupted", e);
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                // The connection itself is disconnected in download's finally.
                in.close();
            } catch (IOException e) {
                Logger.warn(TAG, "close failed", e);
            }
        }
        info.currentBytes = current;
        // On a resume totalBytes is still the full size read from the row and current counts from
        // the offset, so both are whole-file counts. E.g. 700000 of 1000000 gives 495; an unknown
        // length of -1 or 0 skips the check.
        if (info.totalBytes > 0 && current != info.totalBytes) {
            throw new DownloadException(495, "connection closed after " + current + " of "
                    + info.totalBytes + " bytes");
        }
        // An unknown length becomes the actual byte count.
        info.totalBytes = current;
        return 200;
    }

    /**
     * Writes the progress unless the row is gone or paused; returns whether to go on.
     */
    private boolean reportProgress(long current, long speed) {
        // control is reread on every report so a pause set by the user is seen; a null or empty
        // cursor means the row was deleted.
        Cursor c = resolver.query(rowUri, new String[] { "control" }, null, null, null);
        int control;
        try {
            if (c == null || !c.moveToFirst()) {
                Logger.d(TAG, "download id=" + info.id + " was deleted, stop");
                return false;
            }
            control = c.getInt(0);
        } finally {
            if (c != null) {
                c.close();
            }
        }

        ContentValues values = new ContentValues();
        values.put("current_bytes", current);
        values.put("lastmod", system.currentTimeMillis());
        // Only control 1 pauses: the row gets 193 and speed 0 with the current count, so a later
        // run can resume from the file. Other values keep going.
        if (control == 1) {
            Logger.d(TAG, "download id=" + info.id + " paused at " + current);
            values.put("status", 193);
            values.put("download_speed", 0);
            resolver.update(rowUri, values, null, null);
            return false;
        }
        values.put("download_speed", speed);
        resolver.update(rowUri, values, null, null);
        return true;
    }

    private void finish(int status) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        values.put("current_bytes", info.currentBytes);
        values.put("download_speed", 0);
        values.put("lastmod", system.currentTimeMillis());
        // Success stores the final size; any other status increments numfailed from the value read
        // when this run began.
        if (DownloadContract.isSuccessStatus(status)) {
            values.put("total_bytes", info.totalBytes);
        } else {
            values.put("numfailed", info.numFailed + 1);
        }
        resolver.update(rowUri, values, null, null);
        Logger.d(TAG, "download id=" + info.id + " ended, status="
                + DownloadContract.statusToString(status));
    }

    /**
     * The folder a new download goes to: the download folder from the settings, created if
     * needed, on mounted storage with room for the file (199 and 198 otherwise).
     */
    File chooseFile(String mimeType, int destination, long totalBytes, String script)
            throws DownloadException {
        // Status 199 when external storage is not mounted.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            throw new DownloadException(199, "external storage is not mounted");
        }
        File dir = new File(BrowserSettings.getInstance().getDownloadDir());
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new DownloadException(492, "cannot create " + dir);
        }
        // Space is checked only for a known positive size; otherwise the folder is returned
        // unchecked.
        if (totalBytes > 0 && dir.getUsableSpace() < totalBytes) {
            throw new DownloadException(198, "not enough space for " + totalBytes + " bytes");
        }
        return dir;
    }

    /**
     * Creates the empty file so no other download picks the same name, and puts the path (and,
     * for a row without one, the file name as title) in the row.
     */
    void recordDownloadPath(int destination, String filename, long totalBytes)
            throws DownloadException {
        File file = new File(filename);
        try {
            // An existing file with that name does not fail here; only an IOException ends in 492.
            file.createNewFile();
        } catch (IOException e) {
            throw new DownloadException(492, "cannot create " + filename, e);
        }
        info.path = filename;
        ContentValues values = new ContentValues();
        values.put("_data", filename);
        // A title is written only when the row has none; the bare file name, without its folder,
        // becomes the title.
        if (info.fileName == null || info.fileName.length() == 0) {
            info.fileName = file.getName();
            values.put("title", info.fileName);
        }
        resolver.update(rowUri, values, null, null);
    }
}
