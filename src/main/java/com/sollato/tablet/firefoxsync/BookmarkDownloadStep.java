/*
 * Downloads bookmark records changed on the server since the last sync and merges them into the
 * local bookmark database. onStart builds the collection URL for the session's server mode,
 * prepares the database and opens a sync on it; onRun streams the response line by line,
 * decrypting each record and then deleting, inserting or reconciling it against local data;
 * onFinish saves the server timestamp and the local download time. Those two saved values drive
 * the next run: the remote time limits the query, and the local time decides whether a local
 * record has changed since the last download.
 */
package com.sollato.tablet.firefoxsync;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.GeneralSecurityException;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.json.JSONException;
import org.json.JSONObject;

import com.sollato.tablet.firefoxsync.account.AccountServer;
import com.sollato.tablet.util.Logger;

public class BookmarkDownloadStep extends SyncStep {
    private final int stepId = 101;
    
    /**
     * Built in onStart and read in onRun, so onStart must run first.
     */
    private URI bookmarksUri;
    /**
     * Milliseconds from the server's timestamp header; it stays 0 if no such header parses, and
     * onFinish stores it as the remote bookmark time.
     */
    private long serverTimestamp;
    /**
     * Wall-clock time taken after finishSync succeeds; it becomes the local bookmark time that
     * processRecord compares record modification times against.
     */
    private long lastDownloadTime;
    
    public BookmarkDownloadStep(Context context, SyncSession monitor) {
        super(context, monitor);
    }

    @Override
    public void onStart() throws StageStopException {
        super.onStart();
        
        StringBuilder strBuilder = new StringBuilder();
        // The remote time saved by the previous successful run, used to ask only for newer
        // records.
        long lastBookmarkSyncTime = SyncPreferences.getInstance().getRemoteBookmarkTime();
        
        // Mode 1 addresses storage through the cluster URL plus "1.1/" and the user name; mode 2
        // uses the account server's storage endpoint; any other mode stops with code 4.
        switch (monitor.getServerMode()) {
            case 1:
                strBuilder.append(monitor.getAccount().clusterUrl)
                .append("1.1/")
                .append(monitor.getAccount().userName);
                break;
            case 2:
                strBuilder.append(monitor.getAccountServer().storageEndpoint);
                break;
            default:
                throw new StageStopException(getStepId(), 4);
        }
        strBuilder.append("/")
        .append("storage/bookmarks")
        .append(SyncCrypto.buildNewerQuery(lastBookmarkSyncTime));
        
        try {
            bookmarksUri = new URI(strBuilder.toString());
        } catch (URISyntaxException e) {
            throw new StageStopException(getStepId(), e);
        }
        
        // A failure to prepare the database stops with code 18, before beginSync is reached.
        try {
            monitor.getBookmarkDatabase().prepare();
        } catch (Exception e) {
            throw new StageStopException(getStepId(), 18, e);
        }
        
        monitor.getBookmarkDatabase().beginSync();
    }

    @Override
    public void onRun() throws StageStopException {
        super.onRun();
        
        // Both server modes ask for "application/newlines", so the body is one record per line,
        // which the read loop below depends on.
        HttpGet get = new HttpGet(bookmarksUri);
        DefaultHttpClient client = null;
        switch (monitor.getServerMode()) {
            case 1:
                client = monitor.getHttpClientFactory().createBasicAuthClient(monitor.getAccount().userName, monitor.getAccount().password);
                get.addHeader("Pragma", "no-cache");
                get.addHeader("Cache-Control", "no-cache");
                get.addHeader("Accept", "application/newlines");
                break;
            case 2:
                client = monitor.getHttpClientFactory().createClient();
                AccountServer server = monitor.getAccountServer();
                // Without an auth header provider, mode 2 sends the request without an auth
                // header.
                if (server.authHeaderProvider != null) {
                    try {
                        Header header = server.authHeaderProvider.getAuthHeader(get, new BasicHttpContext(), client);
                        get.addHeader(header);
                    } catch (GeneralSecurityException e) {
                        throw new StageStopException(getStepId(), e);
                    }
                }
                get.addHeader("Accept", "application/newlines");
                break;
        }

        // The host is taken from the URI's host, port and scheme, and the request is sent to it.
        final HttpHost host = new HttpHost(bookmarksUri.getHost(), bookmarksUri.getPort(), bookmarksUri.getScheme());
        InputStream in = null;
        BufferedReader reader = null;
        try {
            HttpResponse response = client.execute(host, get);
            checkCancelled();

            StatusLine status = response.getStatusLine();
            // Any status of 300 or above becomes a CodedException, which the catch below turns
            // into a stop: 401 and 403 keep their own codes, and other statuses stop without a
            // specific code.
            if (status.getStatusCode() >= 300)
                throw new CodedException(status.getStatusCode(), status.getReasonPhrase());

            // Read from the headers before the body, so the timestamp is known even if streaming
            // fails later.
            readTimestamp(response);
            
            in = response.getEntity().getContent();
            // bufferedreader provides readLine() so we do not have to deal with '\n' manually
            // otherwise, we have to keep decoding byte to string filled with '\n', and then
            // search for '\n' to split the string into lines
            reader = new BufferedReader(new InputStreamReader(in), 16 * 1024);
            String line = null;
            // Cancellation is checked both before and after each read, so a cancel stops the step
            // between records rather than after the whole stream.
            while (!isCancelled()) {
                line = reader.readLine();
                if (null == line)
                    break;

                checkCancelled();
                processLine(line);
            }
        } catch (IOException e) {
            // Network, decryption and JSON failures all stop with code 17, so one bad record line
            // aborts the whole download.
            throw new StageStopException(getStepId(), 17, e);
        } catch (CodedException e) {
            if (401 == e.code) {
                throw new StageStopException(getStepId(), 401, e);
            } else if (403 == e.code) {
                throw new StageStopException(getStepId(), 403, e);
            } else {
                throw new StageStopException(getStepId(), e);
            }
        } catch (GeneralSecurityException e) {
            throw new StageStopException(getStepId(), 17, e);
        } catch (JSONException e) {
            throw new StageStopException(getStepId(), 17, e);
        } finally {
            // The reader is closed before the raw stream it wraps, and close errors are ignored so
            // they cannot hide the real outcome.
            if (null != reader)
                try {
                    reader.close();
                } catch (IOException e) {
                }
            if (null != in)
                try {
                    in.close();
                } catch (IOException e) {
                }
        }

        // A cancel after streaming skips finishSync, so the database sync is never completed and
        // lastDownloadTime keeps its old value.
        checkCancelled();
        monitor.getBookmarkDatabase().finishSync();
        lastDownloadTime = System.currentTimeMillis();
        checkCancelled();
    }
    
    private void readTimestamp(HttpResponse response) {
        for (Header header : response.getAllHeaders()) {
            final String name = header.getName();
            if (WeaveHeader.X_WEAVE_TIMESTAMP.getHeaderName().equals(name)) {
                String timestamp = header.getValue();
                try {
                    // The header holds seconds with a fraction: "1234.56" gives round(1234560.0) =
                    // 1234560 ms.
                    serverTimestamp = Math.round(1000d * Double.parseDouble(timestamp));
                } catch (Exception e) {
                    // malformed timestamp header, keep the previous value
                }
            }
        }
    }
    
    /**
     * Each line is one encrypted envelope; its payload is decrypted with the session's bookmark
     * keys, and its server-modified time comes from the envelope rather than the payload.
     */
    private void processLine(String line) throws GeneralSecurityException, JSONException {
        BookmarkRecord incoming;
        EncryptedRecord encrypted = new EncryptedRecord(line);
        JSONObject payload = encrypted.decrypt(monitor.getBookmarkKeys());
        long serverModified = encrypted.getModified();
        incoming = new BookmarkRecord(payload, serverModified);
        
        processRecord(incoming);
    }

    /**
     * Applies one incoming record. A deletion is applied when the local copy is unchanged since
     * the last download or the remote copy is newer; everything else goes to tracking, then either
     * a plain insert or reconcile and store.
     */
    private void processRecord(BookmarkRecord incoming) {
        BookmarkRecord existing = null;
        if (incoming.guid != null) {
            existing = monitor.getBookmarkDatabase().findByGuid(incoming.guid);
        }
        // A deletion for an unknown or already deleted local record is dropped without tracking or
        // inserting anything.
        if (incoming.deleted) {
            if (null == existing || existing.deleted)
                return;// we have not had the record yet, or already deleted it locally

            // Example: with a local bookmark time of 1000, a local record modified at 900 has no
            // local changes and is deleted; one modified at 1200 is deleted only if the incoming
            // time is above 1200.
            long localBookmarkTime = SyncPreferences.getInstance().getLocalBookmarkTime();
            if (!(existing.modified > localBookmarkTime)) {
                // no local changes, apply this deletion
                monitor.getBookmarkDatabase().applyDeletion(incoming, existing);
                return;
            }

            // conflict: apply the deletion only if the remote change is newer
            if (incoming.modified > existing.modified) {
                monitor.getBookmarkDatabase().applyDeletion(incoming, existing);
                return;
            }
        }
        
        // A deletion that loses the conflict falls through to here and is handled like any other
        // incoming record.
        monitor.getBookmarkDatabase().trackIncoming(incoming);
        
        // If nothing matches by GUID, a record with the same dedup key may still be the local
        // copy.
        if (existing == null) {
            existing = findExisting(incoming);
        }

        if (null == existing) {
            // no conflict, applied as new incoming item
            monitor.getBookmarkDatabase().insert(incoming);
            return;
        }

        // A null result means the payloads were equal, so nothing is written.
        BookmarkRecord reconciled = reconcile(incoming, existing);
        if (null == reconciled) {
            Logger.warn("fxsync-syncbookdownload", "Reconciling returned null. Not inserting a record.");
            return;
        }

        // replace existing with reconciled
        storeRecord(reconciled, existing.guid);
    }

    /**
     * Looks up a local record by the incoming record's dedup key and accepts it only if that
     * record's own dedup key still matches, so a stale key-to-GUID mapping returns null.
     */
    private BookmarkRecord findExisting(BookmarkRecord incoming) {
        if (null == incoming)
            return null;
        
        String key = incoming.getDedupKey();
        if (null == key)
            return null;

        BookmarkDatabaseWiper wiper = monitor.getBookmarkDatabase();
        String guid = wiper.findGuidByDedupKey(key);
        if (null == guid) {
            Logger.debug("fxsync-syncbookdownload", "Failed to find existing record for guid=" + incoming.guid);
            return null;
        }

        BookmarkRecord record = wiper.findByGuid(guid);
        if (key.equals(record != null ? record.getDedupKey() : null))
            return record;
        else
            return null;
    }

    /**
     * Returns null when payloads match; otherwise builds one record from the newer side, keyed by
     * the incoming GUID but keeping the local Android id.
     */
    private BookmarkRecord reconcile(BookmarkRecord incoming, BookmarkRecord existing) {
        if (existing.equalPayloads(incoming)) {
            if (incoming.modified > existing.modified) {
                // same payload, only the remote copy is newer: nothing to store
            }
            return null;
        }
        
        // Check if different payload. Pick newer.
        boolean useLocal = (existing.modified > incoming.modified);
        Logger.debug("fxsync-syncbookdownload", "Local record is more recent? " + useLocal);
        // On equal times useLocal is false, so incoming wins; with existing 500 and incoming 500,
        // the incoming copy is used.
        BookmarkRecord reconciled = (useLocal ? existing : incoming).
                copyWithGuid(incoming.guid, existing.androidId);
        // The children list always comes from incoming, even when the local fields win.
        if (!useLocal)
            monitor.getBookmarkDatabase().relinkChildren(reconciled.guid);
        
        // copy over children as well
        reconciled.children = incoming.children;
        
        // Make sure all the children know about the new GUID.
        if (reconciled.isFolder())
            monitor.getBookmarkDatabase().relinkChildren(reconciled.guid);
        
        // Folders relink children under the incoming GUID; when incoming also won, relinkChildren
        // is called twice.
        return reconciled;
    }
    
    /**
     * Writes the reconciled record over the local row, moves references from the old local GUID to
     * the record's GUID, then fixes up whatever the replaced row left behind.
     */
    private BookmarkRecord storeRecord(BookmarkRecord incoming, String oldGuid) {
        BookmarkDatabaseWiper wiper = monitor.getBookmarkDatabase();
        BookmarkRecord oldRecord = wiper.replace(incoming);
        monitor.getBookmarkDatabase().replaceGuid(oldGuid, incoming);
        wiper.fixupReplaced(oldRecord);
        return oldRecord;
    }
    
    @Override
    public void onFinish() throws StageStopException {
        // These times are written only when onRun returned without a stop, so a failed download
        // leaves the previous times in place.
        super.onFinish();
        
        // since this fetch is successful, we had better record the latest modified time
        monitor.setRemoteBookmarkTime(serverTimestamp);
        monitor.setLocalBookmarkTime(lastDownloadTime);
    }

    @Override
    public int getStepId() {
        return stepId;
    }

}
