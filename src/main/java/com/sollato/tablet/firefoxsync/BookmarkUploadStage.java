/*
 * Uploads bookmarks changed since the last local sync time to the storage/bookmarks collection, in
 * batches. onStart builds the collection URI for the account's server mode and encodes the array
 * framing bytes shared with BookmarkBodyProducer. onRun walks the change cursor, encrypts each
 * record and adds it to a pending batch, sending the batch whenever it is full and once more at
 * the end. The server date of each sent batch feeds the highest remote time, and onFinish stores
 * it with the run's start time as the new sync marks.
 */
package com.sollato.tablet.firefoxsync;

import android.content.Context;
import android.database.Cursor;

import com.sollato.tablet.firefoxsync.account.AccountServer;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;

public class BookmarkUploadStage extends SyncStep {
    /**
     * Stage code 102, which StageStopException prints as the bookmark upload stage.
     */
    private final int stageId = 102;

    private URI uri;
    /**
     * Framing bytes shared with BookmarkBodyProducer; they are null until onStart has run.
     */
    static byte[] arrayOpen;
    static byte[] itemSeparator;
    static byte[] arrayClose;
    /**
     * Bodies and their guids are appended together and reset together, so their indexes line up.
     */
    private ArrayList<byte[]> pendingBodies = new ArrayList<byte[]>();
    private ArrayList<String> pendingIds = new ArrayList<String>();
    // running content length of the JSON array body being batched
    private int pendingSize = 3;
    private long startTime;
    /**
     * Largest server date returned by any sent batch; stays 0 if nothing is sent.
     */
    private long maxModified;

    public BookmarkUploadStage(Context context, SyncSession monitor) {
        super(context, monitor);

    }

    @Override
    public void onStart() throws StageStopException {
        super.onStart();

        StringBuilder sb = new StringBuilder();
        // Mode 1 builds the cluster URL plus "1.1/" and the user name, mode 2 uses the token
        // server's storage endpoint, and any other mode stops the stage with code 4.
        switch (monitor.getServerMode()) {
        case 1:
            sb.append(monitor.getAccount().clusterUrl).append("1.1/").append(
                                          monitor.getAccount().userName);
            break;
        case 2:
            sb.append(monitor.getAccountServer().storageEndpoint);
            break;
        default:
            throw new StageStopException(getStepId(), 4);
        }
        sb.append("/")
          .append("storage/bookmarks");
        try {
            uri = new URI(sb.toString());
        } catch (Exception e) {
            throw new StageStopException(getStepId(), e);
        }

        try {
            arrayOpen = "[\n".getBytes("UTF-8");
            itemSeparator = ",\n".getBytes("UTF-8");
            arrayClose = "\n]\n".getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new StageStopException(getStepId(), e);
        }

    }

    @Override
    public void onRun() throws StageStopException {
        super.onRun();

        // open cursor;
        long since = SyncPreferences.getInstance().getLocalBookmarkTime();
        Cursor cursor = monitor.getBookmarkDatabase().queryChangesSince(since);
        if (cursor == null) {
            throw new StageStopException(getStepId(), 18,
                    "query user change failed, empty cursor.");
        }

        // Recorded before the cursor is read; onFinish stores it as the local upload time.
        this.startTime = System.currentTimeMillis();
        try {
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                BookmarkRecord record = monitor.getBookmarkDatabase().readRecord(cursor, true);
                // Rows that cannot be read as a record, and guids excluded from upload, are
                // skipped without failing the stage.
                if (record == null) {
                    continue;
                }
                if (monitor.getBookmarkDatabase().isExcludedFromUpload(record.guid)) {
                    continue;
                }

                // Cancellation is checked before each record is added and again before the final
                // send.
                checkCancelled();

                long max = appendRecord(record);
                this.maxModified = Math.max(max, this.maxModified);
            }

            checkCancelled();

            // Sends whatever is left after the loop; this returns 0 when the batch is empty.
            long max = flushBatch();
            this.maxModified = Math.max(max, this.maxModified);
        } catch (Exception e) {

            // HTTP 401 and 403 keep their status as the error code; every other failure, including
            // reading or encryption errors, becomes code 19.
            if (e instanceof HttpStatusException) {
                int statusCode = ((HttpStatusException) e).getStatusCode();
                if (401 == statusCode) {
                    throw new StageStopException(getStepId(), 401, e);
                } else if (403 == statusCode) {
                    throw new StageStopException(getStepId(), 403, e);
                }
            }
            throw new StageStopException(getStepId(), 19, e);

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    /**
     * Encrypts the record, sends the current batch first if adding it would pass 1048576 bytes or
     * 50 bodies, then adds it; returns the sent batch's server date or 0. For example, with
     * pendingSize 1048000 and a 600-byte body, 1048600 passes the limit, so the 1048000-byte batch
     * goes out first.
     */
    private long appendRecord(BookmarkRecord record)
            throws UnsupportedEncodingException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException, JSONException {
        long ts = 0;
        byte[] body = record.toPayload().encrypt(monitor.getBookmarkKeys()).toString()
                .getBytes("UTF-8");
        int delta = body.length;

        if ((this.pendingSize + delta > 1048576)
                || (pendingBodies.size() >= 50)) {
            ts = flushBatch();
        }

        pendingBodies.add(body);
        pendingIds.add(record.guid);
        this.pendingSize += (delta + 2);
        return ts;
    }

    /**
     * Sends the pending bodies in one request, with basic auth from the user name and password in
     * mode 1 or token headers in mode 2, and returns the server date in millis.
     */
    private long flushBatch() {
        long ts = 0;
        if (this.pendingBodies.size() > 0) {
            BookmarkUploadEntity entity = new BookmarkUploadEntity(this,
                    pendingBodies, this.pendingSize);
            SyncRequest req = null;

            switch (monitor.getServerMode()) {
            case 1:
                req = monitor.createBasicAuthRequest(
                        monitor.getAccount().userName,
                        monitor.getAccount().password, uri, entity);
                break;
            case 2:
                AccountServer server = monitor.getAccountServer();
                req = monitor.createTokenRequest(uri, null, server.authHeaderProvider, entity);
                break;
            }
            req.execute();
            ts = req.getServerDate().getTime();

            // Fresh lists are made instead of clearing, so the list held by the sent entity stays
            // as it was.
            this.pendingBodies = new ArrayList<byte[]>();
            this.pendingIds = new ArrayList<String>();
            this.pendingSize = 3;
        }

        return ts;
    }

    @Override
    public void onFinish() throws StageStopException {
        super.onFinish();

        // Stores the start time as the local upload mark and the highest server date as the remote
        // upload mark.
        monitor.setLocalUploadTime(this.startTime);

        monitor.setRemoteUploadTime(this.maxModified);

        // The later of each pair is saved to preferences, and the local one also to the bookmark
        // database.
        long remoteMax = Math.max(monitor.getRemoteBookmarkTime(), monitor.getRemoteUploadTime());
        long locallMax = Math.max(monitor.getLocalBookmarkTime(), monitor.getLocalUploadTime());
        SyncPreferences.getInstance().setRemoteBookmarkTime(remoteMax);
        SyncPreferences.getInstance().setLocalBookmarkTime(locallMax);
        monitor.getBookmarkDatabase().setLastSyncTime(locallMax);
    }

    @Override
    public int getStepId() {
        return stageId;
    }

}
