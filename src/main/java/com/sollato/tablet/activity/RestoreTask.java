/*
 * Restores bookmarks and speed dials from a local file in the background. onPreExecute shows the
 * cancelable progress dialog. doInBackground parses the file and imports its contents into the
 * database through the two importers. onPostExecute closes the dialog, shows the outcome, saves
 * the path on success and calls DataService's auto-backup check. A root with depth above 0 holds
 * bookmarks in child 0 and speed dials in child 1; otherwise the whole root is imported as
 * bookmarks.
 */
package com.sollato.tablet.activity;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.sollato.tablet.R;
import com.sollato.tablet.bookmark.BookmarkFolder;
import com.sollato.tablet.bookmark.BookmarkManager2;
import com.sollato.tablet.cloudcenter.DataService;
import com.sollato.tablet.util.Logger;

import java.io.IOException;

class RestoreTask extends AsyncTask<String, Void, Boolean> {
    final RestoreFragment fragment;

    private BookmarkImporter bookmarkImporter;
    private SpeedDialImporter speedDialImporter;

    RestoreTask(RestoreFragment fragment) {
        this.fragment = fragment;
        // Both importers receive this task so they can check for cancellation. SpeedDialImporter
        // reads the current speed dial count when it is built here, before the task runs.
        bookmarkImporter = new BookmarkImporter(this, fragment.activity);
        speedDialImporter = new SpeedDialImporter(fragment, this, fragment.activity);
    }

    @Override
    protected Boolean doInBackground(String... params) {
        return restoreFromFile(params);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        onRestoreFinished(result);
    }

    protected Boolean restoreFromFile(String... params) {
        Logger.info("restore", "RestoreDataFromLocalDisk start = ");
        // result stays false unless an import runs and reports success; an IOException,
        // OutOfMemoryError or other exception is logged and yields false.
        boolean result = false;
        String filePath = params[0];
        try {
            BookmarkFolder importRoot = (BookmarkFolder) BookmarkManager2
                    .loadBookmarksFromFile(filePath);
            if (importRoot != null) {
                Logger.info("restore", "version = " + importRoot.getDepth());
                if (0 < importRoot.getDepth()) {
                    // child 0 holds the bookmarks, child 1 the speed dials

                    boolean boomkartResult = false;
                    BookmarkFolder ifolder = null;
                    // A missing first child leaves ifolder null, skips the bookmark part, and
                    // keeps boomkartResult false.
                    if (0 < importRoot.getChildCount()) {
                        ifolder = (BookmarkFolder) importRoot.getChild(0);
                    }
                    if (ifolder != null) {
                        Logger.info("restore", "RestoreDataFromLocalDisk bookmarks ");
                        BookmarkFolder dbRoot = fragment.resolveBookmarkRoot(
                                fragment.activity.getContentResolver(), bookmarkImporter);
                        if (dbRoot != null) {
                            boomkartResult = BookmarkManager2.importBookmarks(
                                    fragment.activity, ifolder, dbRoot, bookmarkImporter);

                        } else {
                            boomkartResult = false;
                        }
                    }

                    // a speed dial import, when it runs, decides the overall result
                    boolean speedDialResult = boomkartResult;
                    BookmarkFolder iSpeedialsFolder = null;
                    if (1 < importRoot.getChildCount()) {
                        iSpeedialsFolder = (BookmarkFolder) importRoot.getChild(1);
                    }
                    if (iSpeedialsFolder != null) {
                        BookmarkFolder speedialDBRoot = BookmarkManager2
                                .loadSpeedDials(fragment.activity.getContentResolver());
                        Logger.info("restore", "RestoreDataFromLocalDisk speedials dbroot = "
                                + speedialDBRoot);
                        // With no speed dial database root, the bookmark outcome stands. For
                        // example, a false bookmark result followed by a successful speed dial
                        // import still gives true overall.
                        if (speedialDBRoot != null) {
                            speedDialResult = BookmarkManager2.importBookmarks(
                                    fragment.activity, iSpeedialsFolder, speedialDBRoot,
                                    speedDialImporter);
                        }
                    }
                    result = speedDialResult;
                } else {
                    // A depth-0 file is imported whole into the bookmark tree, and a null database
                    // root counts as failure.
                    BookmarkFolder dbRoot = fragment.resolveBookmarkRoot(
                            fragment.activity.getContentResolver(), bookmarkImporter);
                    if (dbRoot != null) {
                        result = BookmarkManager2.importBookmarks(fragment.activity, importRoot,
                                dbRoot, bookmarkImporter);
                    } else {
                        result = false;
                    }
                }

            }
        } catch (IOException e) {
            Logger.error("restore", "import bookmark from local file failed", e);
        } catch (OutOfMemoryError e) {
            Logger.error("restore", "out of memory error", e);
        } catch (Exception e) {
            Logger.error("restore", "import bookmark fail", e);
        }
        return result;
    }

    protected void onRestoreFinished(Boolean result) {
        // This runs only for a task that was not cancelled, because AsyncTask calls onCancelled
        // instead of onPostExecute after a cancel.
        super.onPostExecute(result);

        Logger.info("restore", "RestoreDataFromLocalDisk  end = ");
        fragment.activity.dismissPopupDialog();

        int message = result ? R.string.toast_import_success : R.string.toast_import_fail;
        if (result) {
            // The saved text becomes the starting path the next time the fragment loads its saved
            // path.
            String filepath = fragment.pathText.getText().toString();
            if (!TextUtils.isEmpty(filepath)) {
                fragment.savePath(filepath);
            }
        }
        fragment.activity.showToastResource(message);

        // The backup check runs after every completed restore, whether it succeeded or failed.
        DataService.autoBackupIfNeeded(fragment.activity);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        fragment.showRestoreProgress();
    }

}
