/*
 * Restores bookmarks and speed dials from a Drive backup on a background thread and reports the
 * outcome through DataService. restoreInBackground picks a revision: either the one named by the
 * two ids passed in, or the head revision of the first listed backup file. It downloads that
 * revision, parses it into a BookmarkFolder tree, merges its parts into the local stores and
 * deletes the download. The outcome is encoded as an action code, which onResult turns into
 * notifications or callback broadcasts before it runs a pending task or lets the service stop.
 */
package com.sollato.tablet.cloudcenter;

import android.os.RemoteException;
import android.text.TextUtils;

import com.sollato.tablet.R;
import com.sollato.tablet.bookmark.BookmarkFolder;
import com.sollato.tablet.bookmark.BookmarkManager2;
import com.sollato.tablet.cloudcenter.DataService.MyActionResult;
import com.sollato.tablet.util.Logger;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAuthIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.services.drive.model.File;

import java.io.IOException;
import java.util.List;

class RestoreTask extends DataServiceTask {

    final DataService service2;

    private BookmarkImporter bookmarkSync;

    private SpeedDialSync speedDialSync;

    RestoreTask(DataService service) {
        super(service);
        service2 = service;
        // Built once per task, so their import counters cover only this task's run and are copied
        // into the result at the end.
        bookmarkSync = new BookmarkImporter(this, service2);
        speedDialSync = new SpeedDialSync(this, service2);
    }

    @Override
    protected MyActionResult doInBackground(String... params) {
        return restoreInBackground(params);
    }

    @Override
    protected void onResult(MyActionResult result) {
        // The attempt time is saved on every outcome, cancelled runs included, while the last
        // restore time below is saved only for codes 0 and 1.
        DataService.saveAutoRestoreTryTime(service2, System.currentTimeMillis());

        if (!isCancelled()) {
            if (result.action < 0) {
                Logger.e("ds", "RestoreTask failed... code: " + result.action);
                // -5 carries the intent that lets the user resolve the authorisation problem and
                // -8 the account name; silent runs post a notification, and other runs go through
                // the service's recovery notifiers.
                if (result.action == -5) {
                    if (silent) {
                        service2.sendAuthNotificationForIntent(result.intent, 5);
                    } else {
                        service2.notifyRecoveryIntent(result.intent, 2);
                    }
                } else if (result.action == -8) {
                    if (silent) {
                        service2.sendAuthNotificationForAccount(result.account, 5);
                    } else {
                        service2.notifyRecoveryAccount(result.account, 2);
                    }
                } else {
                    // Other failures are reported only for runs that are not silent.
                    if (!silent) {
                        service2.notifyRestoreError(result.action);
                    }
                }
            } else {
                Logger.e("ds", "RestoreTask succeed... bookmarks:" + result.importedBookmarks +
                       " speedials:" + result.importedSpeedDials);

                DataService.saveLastRestoreTime(service2, System.currentTimeMillis());
                if (!silent) {
                    int N = service2.callbacks.beginBroadcast();
                    // Code 1 means no backup was found; callbacks then get null instead of the
                    // result.
                    boolean noData = result.action == 1;
                    if (N > 0) {
                        for (int i = 0; i < N; i++) {
                            try {
                                service2.callbacks.getBroadcastItem(i).onSingleResult(noData ? null : result);
                            } catch (RemoteException e) {
                                // The RemoteCallbackList will take care of removing
                                // the dead object for us.
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // With no callback registered, the outcome is shown as a progress message
                        // instead, for example the no-backup text for code 1.
                        String message = noData ? service2.getString(R.string.cloudcenter_no_backup_request) :
                            service2.getString(R.string.cloudcenter_restore_success);
                        service2.sendProgressMessage(message);
                    }
                    // finishBroadcast pairs with the beginBroadcast above and runs on both
                    // branches, as RemoteCallbackList requires before the next broadcast.
                    service2.callbacks.finishBroadcast();
                }
            }

            // taskState is reset only for a run that was not cancelled.
            service2.taskState = 0;
        }

        super.onResult(result);

        // When runPendingTask starts a queued task, the service keeps running; only when none is
        // queued may it stop.
        if (service2.runPendingTask()) { // run pending task if there's any
        } else {
            service2.stopSelfIfNeeded();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // enabled is true from the start and is cleared once a backup file has been parsed, before
        // importing.
        enabled = true;
        Logger.e("ds", "RestoreTask start... ");
        if (!silent) {
            if (!isCancelled()) {
                service2.notifyRestoreStarted();
            }
        }
    }

    /**
     * Action codes: 0 imported; 1 nothing to restore; -1 cancelled before start or general
     * failure; -2 Drive I/O error; -3 read error on the downloaded file; -4 out of memory; -5
     * recoverable authorisation with an intent; -6 cancelled after a network step; -8
     * authorisation failure with the account name.
     */
    protected MyActionResult restoreInBackground(String... params) {
        RevisionInfo rev = null;
        MyActionResult result = new MyActionResult();
        if (isCancelled()) {
            result.action = -1;
            return result;
        }

        String fileId = null;
        String revisionId = null;
        // A non-null params must have at least two entries, file id then revision id; null params
        // mean the newest backup is restored.
        if (params != null) {
            fileId = params[0];
            revisionId = params[1];
        }

        // Both ids must be non-empty to fetch that exact revision; otherwise the first file
        // returned by getBackupDataFiles is used, so a file id with an empty revision id still
        // restores the newest backup.
        if (!TextUtils.isEmpty(fileId) && !TextUtils.isEmpty(revisionId)) {
            try {
                // The recoverable exception is caught before GoogleAuthIOException, and both
                // before plain IOException, because each is a subclass of the next.
                rev = service2.fetchRevision(fileId, revisionId);
            } catch (UserRecoverableAuthIOException e) {
                e.printStackTrace();
                result.intent = e.getIntent();
                result.action = -5;
                return result;
            } catch (GoogleAuthIOException e) {
                Logger.e("ds", "SetAccountTask getToken failed...GoogleAuthIOException");
                result.account = service2.accountName;
                result.action = -8;
                return result;
            } catch (IOException e) {
                e.printStackTrace();
                result.action = -2;
                return result;
            }
        } else {
            try {
                List<File> fileList = service2.getBackupDataFiles();
                if ((fileList == null) || (fileList.size() == 0)) {
                    result.action = 1;
                    return result;
                }
                
                File file = fileList.get(0);
                // A null first entry leaves rev null, which is reported below as code 1, the same
                // as an empty list.
                if (file != null) {
                    Logger.e("ds", "restore from file id = " + file.getId());
                    rev = service2.fetchHeadRevision(file);
                }
            } catch (UserRecoverableAuthIOException e) {
                e.printStackTrace();
                result.intent = e.getIntent();
                result.action = -5;
                return result;
            } catch (GoogleAuthIOException e) {
                Logger.e("ds", "SetAccountTask getToken failed...GoogleAuthIOException");
                result.account = service2.accountName;
                result.action = -8;
                return result;
            } catch (IOException e) {
                e.printStackTrace();
                result.action = -2;
                return result;
            }
        }

        if (isCancelled()) {
            result.action = -6;
            return result;
        }

        if (rev == null) {
            result.action = 1;
            return result;
        }

        String fpath = null;
        try {
            fpath = service2.downloadFile(rev);
        } catch (UserRecoverableAuthIOException e) {
            e.printStackTrace();
            result.intent = e.getIntent();
            result.action = -5;
            return result;
        } catch (GoogleAuthIOException e) {
            Logger.e("ds", "SetAccountTask getToken failed...GoogleAuthIOException");
            result.account = service2.accountName;
            result.action = -8;
            return result;
        } catch (IOException e) {
            e.printStackTrace();
            result.action = -2;
            return result;
        }

        if (isCancelled()) {
            // A download that finished after cancellation is removed at once, or at process exit
            // when delete fails.
            if (fpath != null && !new java.io.File(fpath).delete()) {
                new java.io.File(fpath).deleteOnExit();
            }
            result.action = -6;
            return result;
        }

        Logger.e("ds", "download file successed fpath = " + fpath);
        if (fpath == null) {
            result.action = -1;
            return result;
        }

        java.io.File file = new java.io.File(fpath);
        // A missing path, or one that is not a regular file, gives the general failure code -1.
        if (!file.exists() || !file.isFile()) {
            result.action = -1;
            return result;
        }

        Logger.e("ds", "RestoreDataFromLocalDisk start = ");
        boolean success = false;
        try {
            BookmarkFolder backup = (BookmarkFolder) BookmarkManager2.loadBookmarksFromFile(fpath);
            if (backup != null) {
                enabled = false;
                service2.notifyFinished();

                // The tree's depth serves as a format version. Above 0, child 0 holds bookmarks
                // and child 1 speed dials, so a backup with one child restores bookmarks only; at
                // 0 or below, the whole tree is the bookmark set.
                int version = backup.getDepth();
                Logger.e("ds", "version = " + version);
                if (version > 0) {
                    if (backup.getChildCount() > 0) {
                        BookmarkFolder items = (BookmarkFolder)backup.getChild(0);
                        if (items != null) {
                            Logger.e("ds", "RestoreDataFromLocalDisk bookmarks ");
                            BookmarkFolder bookmarks = service2.loadBookmarks(service2.getContentResolver(), bookmarkSync);
                            if (bookmarks != null) {
                                success = BookmarkManager2.importBookmarks(service2, items, bookmarks, bookmarkSync);
                            }
                        }
                    }

                    if (backup.getChildCount() > 1) {
                        BookmarkFolder speedials = (backup.getChildCount() > 1 ? (BookmarkFolder)backup.getChild(1) : null);
                        if (speedials != null) {
                            BookmarkFolder dialsDbRoot = BookmarkManager2.loadSpeedDials(service2.getContentResolver());
                            Logger.e("ds", "RestoreDataFromLocalDisk speedials dbroot = " + dialsDbRoot);
                            if (dialsDbRoot != null) {
                                // When both parts are imported, success ends up holding the speed
                                // dial import's outcome.
                                success = BookmarkManager2.importBookmarks(service2, speedials, dialsDbRoot, speedDialSync);
                            }
                        }
                    }
                } else {
                    BookmarkFolder bookmarks = service2.loadBookmarks(service2.getContentResolver(), bookmarkSync);
                    if (bookmarks != null) {
                        success = BookmarkManager2.importBookmarks(service2, backup, bookmarks, bookmarkSync);
                    }
                }
            }
        } catch (IOException e) {
            Logger.logException("ds", "import bookmark from local file failed", e);
            result.action = -3;
            return result;
        } catch (OutOfMemoryError e) {
            // OutOfMemoryError is caught on its own so a backup too large to load yields -4
            // instead of propagating.
            result.action = -4;
            return result;
        } catch (Exception e) {
            Logger.logException("ds", "import bookmark fail", e);
            result.action = -1;
            return result;
        } finally {
            // The downloaded file is deleted on every path out of the import, failures included.
            if (!file.delete()) {
                file.deleteOnExit();
            }
        }

        // The counters are copied even when success is false.
        result.action = (success ? 0 : -1);
        result.importedBookmarks = bookmarkSync.importedBookmarks;
        result.importedFolders = bookmarkSync.importedFolders;
        result.importedSpeedDials = speedDialSync.addedBookmarkCount;
        result.importedSpeedDialFolders = speedDialSync.addedFolderCount;
        return result;
    }
}
