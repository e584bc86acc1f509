/*
 * Fetches storage/meta/global and checks that the account's storage version and bookmark engine
 * version are ones the code handles. It compares the server's global and bookmark sync ids with
 * the stored ones, and on a mismatch zeroes the saved bookmark times so the next download does not
 * rely on old state. The response's Last-Modified time is saved in onFinish.
 */
package com.sollato.tablet.firefoxsync;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpException;
import org.json.JSONException;
import org.json.JSONObject;

import com.sollato.tablet.firefoxsync.account.AccountServer;
import com.sollato.tablet.util.Logger;

public class MetaGlobalStep extends SyncStep {
    
    private final int stepId = 4;
    
    /**
     * Built in onStart from the server mode: cluster URL in mode 1, storage endpoint in mode 2.
     */
    private URI metaGlobalUri;
    /**
     * Stays 0 unless validation passes in onRun.
     */
    private long metaTimestamp;
    
    public MetaGlobalStep(Context context, SyncSession monitor) {
        super(context, monitor);
    }

    @Override
    public void onStart() throws StageStopException {
        super.onStart();
        
        // Any mode other than 1 or 2 stops with code 4 here, before any request.
        int mode = monitor.getServerMode();
        StringBuilder strBuilder = new StringBuilder();
        switch (mode) {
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
        // The path is "storage/meta/global" under the mode-specific root.
        strBuilder.append("/")
        .append("storage/meta/global");
        
        try {
            metaGlobalUri = new URI(strBuilder.toString());
        } catch (URISyntaxException e) {
            throw new StageStopException(getStepId(), e);
        }
    }

    @Override
    public void onRun() throws StageStopException {
        super.onRun();
        
        SyncRequest req = null;
        try {
            switch (monitor.getServerMode()) {
                case 1:
                    req = monitor.fetchWithBasicAuth(monitor.getAccount().userName, monitor.getAccount().password, metaGlobalUri);
                    break;
                case 2:
                    AccountServer server = monitor.getAccountServer();
                    req = monitor.fetchWithAuthHeader(metaGlobalUri, null, server.authHeaderProvider);
                    break;
            }
        } catch (IOException e) {
            if (e instanceof HttpStatusException) {
                int code = ((HttpStatusException)e).getStatusCode();
                if (401 == code) {
                    throw new StageStopException(getStepId(), 401, e);
                } else if (403 == code) {
                    throw new StageStopException(getStepId(), 403, e);
                } else {
                    throw new StageStopException(getStepId(), e);
                }
            } else {
                throw new StageStopException(getStepId(), e);
            }
        } catch (HttpException e) {
            throw new StageStopException(getStepId(), e);
        }
  
        // The timestamp is read only after validation succeeds; release runs whether validation
        // stops the step or not.
        try {
        String metaGlobal = req.getBody();
        validateMetaGlobal(metaGlobal);
        // getLastModified is read before release.
        metaTimestamp = req.getLastModified().getTime();
        
        } finally {
            req.release();
        }
    }
    
    /**
     * The payload field is a JSON string that is parsed again; "engines" and its "bookmarks" entry
     * are read as strings and reparsed the same way.
     */
    private void validateMetaGlobal(String metaGlobal) throws StageStopException {
        if (TextUtils.isEmpty(metaGlobal))
            throw new StageStopException(getStepId(), 6, "get empty meta global");
        
        String metaGlobalSyncId, bookmarkSyncId;
        int metaGlobalVersion, bookmarkVersion;
        try {
            // Any missing field or wrong type in this chain stops with code 7.
            String payload = new JSONObject(metaGlobal).getString("payload");
            JSONObject info = new JSONObject(payload);
            metaGlobalSyncId = info.getString("syncID");
            metaGlobalVersion = info.getInt("storageVersion");

            // --- deal with "engines" report
            String engines = info.getString("engines");
            // An account without a bookmarks engine entry fails here with code 7.
            String bookmarks = new JSONObject(engines).getString("bookmarks");
            JSONObject jsonBooks = new JSONObject(bookmarks);
            bookmarkSyncId = jsonBooks.getString("syncID");
            bookmarkVersion = jsonBooks.getInt("version");
        } catch (JSONException e) {
            // Parse errors keep the specific code 7, unlike the fetch errors above.
            throw new StageStopException(getStepId(), 7, e);
        }
        
        // Version and empty-id checks run before any stored preference is touched.
        validateMetaVersions(metaGlobalSyncId, metaGlobalVersion, bookmarkSyncId, bookmarkVersion);

        // we have already checked empty syncid in validateMetaVersions(), so no more check here
        SyncPreferences pref = SyncPreferences.getInstance();
        // If the global sync id differs, the bookmark sync id is overwritten too, so the bookmark
        // check below then matches and does not reset a second time.
        String localSyncId = pref.getMetaGlobalSyncId();
        // A null stored id never equals the server id, so a first sync always takes this branch.
        if (!metaGlobalSyncId.equals(localSyncId)) {
            Logger.info("fxsync-fetchmeta", "Meta global syncID not match, local=" + localSyncId + ", server=" + metaGlobalSyncId);
            pref.setMetaGlobalSyncId(metaGlobalSyncId);
            pref.setRemoteBookmarkTime(0);
            pref.setLocalBookmarkTime(0);
            pref.setBookmarkSyncId(bookmarkSyncId);
        }
        
        // The bookmark sync id is re-read because the branch above may have just changed it.
        localSyncId = pref.getBookmarkSyncId();
        if (!bookmarkSyncId.equals(localSyncId)) {
            Logger.info("fxsync-fetchmeta",
                    "Bookmark syncID not match, local=" + localSyncId + ", server=" + bookmarkSyncId);
            pref.setRemoteBookmarkTime(0);
            pref.setLocalBookmarkTime(0);
            pref.setBookmarkSyncId(bookmarkSyncId);
        }

    }

    /**
     * Checks in a fixed order that yields codes 8 to 11: empty global id, unsupported storage
     * version, empty bookmark id, unsupported bookmark version.
     */
    private void validateMetaVersions(String metaGlobalSyncId, int metaGlobalVersion, String bookmarkSyncId, int bookmarkVersion)
            throws StageStopException {
        // check sync id
        if (TextUtils.isEmpty(metaGlobalSyncId))
            throw new StageStopException(getStepId(), 8,"empty meta global syncid");

        // check meta version, we can only handle version 5
        final int SUPPORTED_META_VERSION = 5;
        // Example: a storageVersion of 6 stops with code 9.
        if (SUPPORTED_META_VERSION != metaGlobalVersion)
            throw new StageStopException(getStepId(), 9,
                    "current storage version=" + metaGlobalVersion + ", we can only handle version " + SUPPORTED_META_VERSION);

        // check bookmarks sync id
        if (TextUtils.isEmpty(bookmarkSyncId))
            throw new StageStopException(getStepId(), 10,"empty bookmark sync id");

        // check bookmarks version, we can only handle version 2
        final int SUPPORTED_BOOKMARK_VERSION = 2;
        // Example: a bookmark engine version of 1 stops with code 11.
        if (SUPPORTED_BOOKMARK_VERSION != bookmarkVersion)
            throw new StageStopException(getStepId(), 11,
                    "current bookmark version=" + bookmarkVersion + ", we can only handle " + SUPPORTED_BOOKMARK_VERSION);

    }

    @Override
    public void onFinish() throws StageStopException {
        super.onFinish();
        // The meta global time is saved only after the sync id and version checks passed.
        SyncPreferences.getInstance().setMetaGlobalLastModified(metaTimestamp);
    }

    @Override
    public int getStepId() {
        return stepId;
    }

}
