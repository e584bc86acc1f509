/*
 * Saves the bookmark editor's state in the background. Before running it shows a non-cancelable
 * saving progress item on the host. On a worker thread it writes the change through
 * BookmarkUtils2, choosing the operation from the edited item's type and the parent's type.
 * Afterwards it removes the progress item and runs the fragment's back action. Successful writes
 * trigger backup or sync.
 */
package com.sollato.tablet.activity;

import android.os.AsyncTask;

import com.sollato.tablet.R;
import com.sollato.tablet.bookmark.BookmarkUtils2;
import com.sollato.tablet.cloudcenter.DataService;
import com.sollato.tablet.widget.ProgressParams;

/**
* Task to save the current state of the bookmark editor
*/
class SaveBookmarkTask extends AsyncTask<Void, Void, Void> {
    final BookmarksFragment owner;

    SaveBookmarkTask(BookmarksFragment owner) {
        this.owner = owner;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        ProgressParams progressParams = new ProgressParams();
        progressParams.message = owner.getString(R.string.progress_saving_a);
        progressParams.cancelable = false;
        owner.activity.handleItemSelect(null, progressParams);
    }

    @Override
    protected Void doInBackground(Void... params) {

        // The local names differ from their sources: origin is original.id, original is edited.id,
        // selected is edited.type, parentOrigin is parent.id and parentDest is parent.type.
        long origin = owner.viewState.original.id;
        long original = owner.viewState.edited.id;
        int selected = owner.viewState.edited.type;
        long parentOrigin = owner.viewState.parent.id;
        int parentDest = owner.viewState.parent.type;
        String viewName = owner.nameInput.getText().toString().trim();

        // A type of 0 on either side skips every write, but onPostExecute still removes the
        // progress item and goes back.
        if (selected == 0 || parentDest == 0)
            return null;

        // A non-null return counts as success. Edited type 1 updates when the parent type is 1 and
        // removes otherwise, with autoBackupIfNeeded on success. Other edited types save when the
        // parent type is 2, then request a sync. Otherwise they delete, then start a backup and a
        // sync.
        if (1 == selected) {
            if (1 == parentDest) {
                if (BookmarkUtils2.updateBookmark(owner.activity,
                        origin, viewName, original, parentOrigin)
                        != null) {
                    DataService.autoBackupIfNeeded(owner.getActivity());
                }
            } else {
                if (BookmarkUtils2.removeBookmark(owner.activity,
                        origin, viewName, original, parentOrigin)
                        != null) {
                    DataService.autoBackupIfNeeded(owner.getActivity());
                }
            }
        } else {
            if (2 == parentDest) {
                if (BookmarkUtils2.saveSyncedItem(owner.activity,
                        origin, viewName, original, parentOrigin)
                        != null) {
                    owner.requestSync();
                }
            } else {
                if (BookmarkUtils2.deleteSyncedBookmark(owner.activity,
                        origin, viewName, original, parentOrigin)
                        != null) {
                    DataService.startAutoBackup(owner.activity);
                    owner.requestSync();
                }
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        onSaveDone(result);
    }

    /**
     * Runs on the UI thread after every run, including the skipped case, so the progress item is
     * always removed.
     */
    protected void onSaveDone(Void result) {
        super.onPostExecute(result);
        owner.activity.removeItem(null);

        owner.handleBackAction();
    }

}
