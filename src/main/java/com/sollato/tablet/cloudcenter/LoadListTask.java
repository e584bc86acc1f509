/*
 * Builds the list of backup revisions for the restore screen on a background thread.
 * loadBookmarkList turns each revision into a GoogleDriveFile with its date, ids and parsed
 * counts, then sorts the list newest first. onResult sends the list to registered callbacks or
 * reports auth and load errors, then lets the service stop if it can. Unlike BackupTask, it does
 * not start pending tasks.
 */
package com.sollato.tablet.cloudcenter;

import android.os.RemoteException;
import android.text.TextUtils;

import com.sollato.tablet.R;
import com.sollato.tablet.util.Logger;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAuthIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

class LoadListTask extends DataServiceTask {

    final DataService service5;

    LoadListTask(DataService service) {
        super(service);

        this.service5 = service;
    }

    @Override
    protected DataService.MyActionResult doInBackground(String... params) {
        return loadBookmarkList(params);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();

        Logger.debug("ds", "LoadListFileTask onCancelled ---- ");
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        Logger.debug("ds", "LoadListFileTask start ---- ");

        if (!isCancelled()) {
            // The start notice is skipped if the task was cancelled before it began.
            service5.notifyLoadListStarted();
        }
    }

    /**
     * Returns action -6 if cancelled after fetching revisions, -5 with an intent for a recoverable
     * auth error, -8 with the account for other auth failures, and -2 for any other IO error.
     * files is set up front, so the result always carries a list, which stays empty on error.
     */
    protected DataService.MyActionResult loadBookmarkList(String... params) {
        DataService.MyActionResult rst = new DataService.MyActionResult();

        ArrayList<GoogleDriveFile> rtn = new ArrayList<GoogleDriveFile>();
        rst.files = rtn;

        try {
            List<com.google.api.services.drive.model.File> result = new ArrayList<com.google.api.services.drive.model.File>();
            ArrayList<RevisionInfo> revs = service5.getBackupRevisions();

            if (isCancelled()) {
                rst.action = -6;
                return rst;
            }

            // This map supplies per-revision metadata written by manual backups, keyed by revision
            // id.
            Map<String, String> oldMeta = service5.getMetaData(service5.findMetaDataFile());

            if (revs.size() > 0) {
                for (RevisionInfo ri : revs) {
                    GoogleDriveFile gf = new GoogleDriveFile();
                    gf.modifiedDate = ri.revision.getModifiedDate().getValue();
                    gf.revisionId = ri.revision.getId();
                    Logger.debug("ds", "gf.mRevisionId = " + gf.revisionId);
                    // fileId is taken from the revision's title field.
                    gf.fileId = ri.title;

                    // A revision's own metadata string wins. Otherwise the map entry for its
                    // revision id is used, and with neither, parse(null) returns null and the
                    // counts stay unset.
                    String oldMetaStr = ri.metaData != null ? ri.metaData : oldMeta == null ? null : oldMeta.get(gf.revisionId);

                    BackupMetaData meta = BackupMetaData.parse(oldMetaStr);

                    if (meta != null) {
                        gf.deviceName = meta.model;
                        gf.bookmarkCount = meta.bookmarkCount;
                        gf.defaultCount = meta.defaultCount;
                    }

                    // A missing or empty model falls back to the localized unknown-device label.
                    if (TextUtils.isEmpty(gf.deviceName))
                        gf.deviceName = service5.getString(R.string.bookmark_manager_auto_restore_device_unknow);
                    rtn.add(gf);
                }
            }

            // Sorts newest first. Revisions with equal dates keep their fetched order, since the
            // sort is stable.
            Collections.sort(rtn, new RevisionDateComparator(this));
        } catch (UserRecoverableAuthIOException e) {
            rst.intent = e.getIntent();
            rst.action = -5;
            e.printStackTrace();
        } catch (GoogleAuthIOException e) {
            Logger.debug("ds", "SetAccountTask getToken failed...GoogleAuthIOException");
            rst.account = service5.accountName;
            rst.action = -8;
        } catch (IOException e) {
            rst.action = -2;
            e.printStackTrace();
        }
        return rst;
    }

    @Override
    protected void onResult(DataService.MyActionResult result) {
        // A cancelled task sends nothing to callbacks and posts no prompts.
        if (!isCancelled()) {
            if (result.action >= 0) {
                Logger.debug("ds", "LoadListFileTask finish return list size = " + result.files.size());
                final int N = service5.callbacks.beginBroadcast();
                for (int i = 0; i < N; i++) {
                    try {
                        service5.callbacks.getBroadcastItem(i).onListLoaded(result.files);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                service5.callbacks.finishBroadcast();
            } else if (result.action == -5) {
                // Both auth cases use code 3 whether the run is silent or not. Only generic errors
                // depend on silent.
                service5.sendAuthNotificationForIntent(result.intent, 3);
            } else if (result.action == -8) {
                service5.notifyRecoveryAccount(result.account, 3);
            } else if (!silent) {
                service5.notifyLoadListError(result.action);
            }
        }

        super.onResult(result);

        Logger.debug("ds", "LoadListFileTask end ---- result = " + result);

        // Always asks the service whether it may stop, even after errors.
        service5.stopSelfIfNeeded();
    }

}
