/*
 * Backs up the bookmark tree and the speed-dial tree to a hidden file in the Drive app data
 * folder, on a background thread. backupBookmarks writes both trees under one synthetic root to a
 * local temp file. It then uploads that file over the existing auto or manual backup, or creates a
 * new one, and stores the summary counts as the file description. Manual runs also record those
 * counts against the head revision in a shared ".metadata" JSON file. The outcome travels as an
 * action code in MyActionResult to onResult, which notifies callbacks or posts auth prompts,
 * clears the service's taskState, and then starts a pending task or lets the service stop.
 */
package com.sollato.tablet.cloudcenter;

import android.content.ContentResolver;
import android.os.RemoteException;

import com.sollato.tablet.R;
import com.sollato.tablet.bookmark.BookmarkFolder;
import com.sollato.tablet.bookmark.BookmarkManager2;
import com.sollato.tablet.bookmark.BookmarkNode;
import com.sollato.tablet.util.Logger;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAuthIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.ByteArrayContent;
import com.google.api.client.http.FileContent;
import com.google.api.services.drive.model.ParentReference;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class BackupTask extends DataServiceTask {

    /**
     * Holds the same DataService instance as the base class's service field.
     */
    final DataService service4;

    BackupTask(DataService service) {
        super(service);
        this.service4 = service;
    }

    @Override
    protected DataService.MyActionResult doInBackground(String... params) {
        return backupBookmarks(params);
    }

    /**
     * params[0] is the local temp file path. The action codes set here are: -6 cancelled, 1
     * nothing to back up, -3 local save failed, -5 recoverable auth error with an intent, -8 auth
     * failure for the account, and -2 any other IO error. On success a fresh result is returned
     * whose action keeps its default value.
     */
    protected DataService.MyActionResult backupBookmarks(String... params) {
        DataService.MyActionResult rst = new DataService.MyActionResult();

        // Cancellation is checked before each slow step: loading, saving, the remote lookup, and
        // the upload.
        if (isCancelled()) {
            rst.action = -6;
            return rst;
        }

        String path = params[0];

        Logger.debug("ds", "BackupTask path = " + path);

        final ContentResolver cr = service4.getContentResolver();
        BookmarkFolder rootFolder = new BookmarkFolder();
        // A synthetic root holds both trees, so a single file carries the bookmarks and the speed
        // dials.
        rootFolder.update(0L, 0L, -1, "ROOT", 0L, 0L);

        boolean bOK = false;
        BookmarkFolder bookmarks = BookmarkManager2.loadBookmarks(cr);
        BookmarkFolder defaultPages = BookmarkManager2.loadSpeedDials(cr);

        // When both trees are empty nothing is written or uploaded. onResult treats action 1 as a
        // success but reports it as an empty backup.
        if (bookmarks.getChildCount() == 0 && defaultPages.getChildCount() == 0) {
            rst.action = 1;
            return rst;
        }

        rootFolder.addChild((BookmarkNode) bookmarks);
        rootFolder.addChild((BookmarkNode) defaultPages);

        if (isCancelled()) {
            rst.action = -6;
            return rst;
        }

        try {
            bOK = BookmarkManager2.saveBookmarks(rootFolder, path);
        } catch (IOException e) {
            e.printStackTrace();
            rst.action = -3;
            return rst;
        }

        // If the task was cancelled after a successful save, the file just written is removed
        // before returning.
        if (isCancelled()) {
            if (bOK) {
                deleteTempFile(new File(path));
            }

            rst.action = -6;
            return rst;
        }

        // A failed save returns without uploading, reported as a write failure.
        if (!bOK) {
            rst.action = -3;
            return rst;
        }

        File localFile = new File(path);

        try {
            // Auto and manual backups are told apart by MIME type. The same flag picks which
            // existing file to look for.
            String mimeType = "application/b-bs-a";
            if (!silent) {
                mimeType = "application/b-bs-m";
            }

            FileContent fileContent = new FileContent(mimeType, localFile);
            com.google.api.services.drive.model.File existingFile = null;

            if (silent) {
                existingFile = service4.findAutoBackupFile();
            } else {
                existingFile = service4.findManualBackupFile();
            }

            if (isCancelled()) {
                deleteTempFile(new File(path));
                rst.action = -6;
                return rst;
            }

            // From this point isEnabled() reports false, and the service is notified before the
            // upload starts. The upload therefore continues after that notice.
            enabled = false;
            service4.notifyFinished();

            com.google.api.services.drive.model.File remoteFile = null;
            // The value stored as the max id is the sub-folder count, and the count is the
            // descendants minus that. For example, 12 descendants with 3 sub-folders gives maxId 3
            // and count 9.
            int remoteBookmarkMaxId = bookmarks.countSubFolders(bookmarks);
            int remoteBookmarkCount = bookmarks.countDescendants(bookmarks) - remoteBookmarkMaxId;
            int remoteDefaultMaxId = defaultPages.countSubFolders(defaultPages);
            int remoteDefaultCount = defaultPages.countDescendants(defaultPages) - remoteDefaultMaxId;

            BackupMetaData metaData = new BackupMetaData();
            metaData.bookmarkCount = remoteBookmarkCount;
            metaData.bookmarkMaxId = remoteBookmarkMaxId;
            metaData.defaultCount = remoteDefaultCount;
            metaData.defaultMaxId = remoteDefaultMaxId;

            // An existing backup is updated in place with new content and a new description.
            // saveMetaData then keys its entry by that file's head revision.
            if (existingFile != null) {
                Logger.debug("ds", "autoBackupFile mimtype = " + existingFile.getMimeType());

                existingFile.setDescription(metaData.toString());

                remoteFile = service4.driveService.files().update(existingFile.getId(), existingFile, fileContent)
                        .execute();
            } else {
                Logger.debug("ds", "backup file not existed, create a new file");
                // A new file is created in the "appdata" parent with the hidden label set, and
                // carries the same description string as an update would.
                com.google.api.services.drive.model.File metadata = new com.google.api.services.drive.model.File();
                metadata.setTitle(localFile.getName());
                metadata.setMimeType(mimeType);
                List<ParentReference> pr = new ArrayList<ParentReference>();
                ParentReference prr = new ParentReference();
                prr.setId("appdata");
                pr.add(prr);
                metadata.setParents(pr);
                metadata.setDescription(metaData.toString());

                com.google.api.services.drive.model.File.Labels label = new com.google.api.services.drive.model.File.Labels();
                label.setHidden(true);
                metadata.setLabels(label);

                remoteFile = service4.driveService.files().insert(metadata, fileContent).execute();
            }

            if (remoteFile != null) {
                Logger.debug(
                        "ds",
                        "file id = " + remoteFile.getId() + " file name = " + remoteFile.getTitle() + " url = "
                                + remoteFile.getDownloadUrl());

                // A fresh result replaces rst, so a success carries only the counts and the
                // default action.
                rst = new DataService.MyActionResult();

                rst.bookmarkCount = remoteBookmarkCount;
                rst.bookmarkMaxId = remoteBookmarkMaxId;
                rst.defaultCount = remoteDefaultCount;
                rst.defaultMaxId = remoteDefaultMaxId;

                // Only manual backups add an entry to the per-revision metadata map.
                if (!silent) {
                    saveMetaData(remoteFile, metaData);
                }
            }
        } catch (UserRecoverableAuthIOException e) {
            Logger.debug("ds", e.toString());
            e.printStackTrace();
            Logger.debug("ds", "UserRecoverableAuthIOException happens auto = " + silent);
            rst.action = -5;
            rst.intent = e.getIntent();
        } catch (GoogleAuthIOException e) {
            Logger.debug("ds", "SetAccountTask getToken failed...GoogleAuthIOException");
            rst.account = service4.accountName;
            rst.action = -8;
        } catch (IOException e) {
            e.printStackTrace();
            rst.action = -2;
        } finally {
            // Runs on every path past the save, whether it succeeds or fails, so the local copy
            // never outlives the upload attempt.
            deleteTempFile(localFile);
        }

        return rst;
    }

    /**
     * When delete() fails, the file is queued with deleteOnExit() instead of being left in place
     * for good.
     */
    private void deleteTempFile(File f) {
        if (f != null && f.exists()) {
            if (!f.delete()) {
                f.deleteOnExit();
            }
        }
    }

    /**
     * Keeps a JSON map from revision id to the metadata string, for example
     * {"revId":"Pixel/9/3/4/0"}, in a hidden ".metadata" file in the app data folder. It writes
     * nothing when the head revision is missing. It also writes nothing when a metadata file
     * exists but getMetaData returns null. When no metadata file exists, it creates one holding a
     * single entry. Upload errors propagate to backupBookmarks' IOException handlers.
     */
    private void saveMetaData(com.google.api.services.drive.model.File file, BackupMetaData newMetaData)
            throws IOException {
        RevisionInfo ri = service4.fetchHeadRevision(file);
        if (ri == null || ri.revision == null) {
            Logger.debug("ds", "file's revision is null");
            return;
        }

        com.google.api.services.drive.model.File metaFile = service4.findMetaDataFile();

        Logger.debug("ds", "saveMetaData revision id = " + ri.revision.getId() + " metaData file = "
                + (file == null ? null : file.getId()));

        if (metaFile != null) {
            Map<String, String> meta = service4.getMetaData(metaFile);
            if (meta != null) {
                meta.put(ri.revision.getId(), newMetaData.toString());

                ByteArrayContent mediaContent = ByteArrayContent.fromString("application/json",
                        DataService.gson.toJson(meta));

                service4.driveService.files().update(metaFile.getId(), metaFile, mediaContent).execute();

                Logger.debug("ds", "update MetaData str");
            }
        } else {
            com.google.api.services.drive.model.File file_meta = new com.google.api.services.drive.model.File();
            file_meta.setTitle(".metadata");
            file_meta.setMimeType("application/b-bs-metadata");
            List<ParentReference> pr_meta = new ArrayList<ParentReference>();
            ParentReference prr_meta = new ParentReference();
            prr_meta.setId("appdata");
            pr_meta.add(prr_meta);
            file_meta.setParents(pr_meta);
            com.google.api.services.drive.model.File.Labels label_meta = new com.google.api.services.drive.model.File.Labels();
            label_meta.setHidden(true);
            file_meta.setLabels(label_meta);

            Map<String, String> meta = new HashMap<String, String>();
            meta.put(ri.revision.getId(), newMetaData.toString());

            ByteArrayContent mediaContent = ByteArrayContent.fromString("application/json",
                    DataService.gson.toJson(meta));

            com.google.api.services.drive.model.File remoteMeta = service4.driveService.files()
                    .insert(file_meta, mediaContent).execute();

            Logger.debug("ds", "new MetaData file = " + (remoteMeta == null ? "null" : remoteMeta.getId()));
        }
    }

    /**
     * Any action of 0 or more counts as a success and records the backup time, whether the run was
     * silent or manual. Auth failures route by mode. Other errors are reported only for manual
     * runs. taskState is cleared before runPendingTask is asked to start a queued task, and the
     * service stops only if none was started.
     */
    @Override
    protected void onResult(DataService.MyActionResult result) {
        Logger.info("ds", "backup bookmark finished result = " + result);
        if (result.action >= 0) {
            Logger.info("ds", "backup bookmark ok");
            String msg = null;
            DataService.saveLastBackupTime(service4, System.currentTimeMillis());
            if (!silent) {
                // beginBroadcast must be matched by finishBroadcast, which follows once all
                // callbacks have been notified.
                int n = service4.callbacks.beginBroadcast();
                Logger.debug("ds", "beginBroadcast N = " + n);
                boolean bEmptyBackup = false;
                if (result.action == 1) {
                    bEmptyBackup = true;
                }
                if (n > 0) {
                    for (int i = 0; i < n; i++) {
                        try {
                            // Callbacks receive null for an empty backup and the result with
                            // counts otherwise. One failing remote callback does not stop the
                            // others.
                            service4.callbacks.getBroadcastItem(i).onResult(bEmptyBackup ? null : result);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // With no registered callbacks, the outcome is shown through the service's
                    // progress message instead.
                    msg = bEmptyBackup ? service4.getString(R.string.bookmark_manager_backup_empty_success)
                            : service4.getString(R.string.bookmark_manager_backup_success);
                    service4.sendProgressMessage(msg);
                }
                service4.callbacks.finishBroadcast();
            }
        } else if (result.action == -5) {
            // As for -8 below: a silent run posts the notification (code 4), a manual one asks the
            // bound screen (code 1).
            if (silent) {
                service4.sendAuthNotificationForIntent(result.intent, 4);
            } else {
                service4.notifyRecoveryIntent(result.intent, 1);
            }
        } else if (result.action == -8) {
            if (silent) {
                service4.sendAuthNotificationForAccount(result.account, 4);
            } else {
                service4.notifyRecoveryAccount(result.account, 1);
            }
        } else if (!silent) {
            service4.notifyBackupError(result.action);
        }

        service4.taskState = 0;

        // The base class decrements the service's running-task count unless the task was
        // cancelled.
        super.onResult(result);

        if (!service4.runPendingTask()) {
            service4.stopSelfIfNeeded();
        }
    }

    /**
     * Resets enabled for this run. The base class marks the task started and increments the
     * service's task count before the manual start notice is sent.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        enabled = true;

        Logger.debug("ds", "BackupTask start...");

        if (!silent) {
            service4.notifyBackupStarted();
        }
    }
}
