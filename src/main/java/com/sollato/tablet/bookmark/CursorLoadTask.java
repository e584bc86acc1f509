/*
 * Queries offline bookmarks through the owning adapter on a background thread, then on the UI
 * thread swaps the cursor in and refreshes the list and the host's empty state.
 */
package com.sollato.tablet.bookmark;

import android.database.Cursor;
import android.os.AsyncTask;

class CursorLoadTask extends AsyncTask<Integer, Void, Cursor> {
    final OfflineBookmarkAdapter owner;

    CursorLoadTask(OfflineBookmarkAdapter owner) {
        this.owner = owner;
    }

    @Override
    protected Cursor doInBackground(Integer... params) {
        return queryInBackground(params);
    }

    @Override
    protected void onPostExecute(Cursor cursor) {
        applyCursor(cursor);
    }

    protected Cursor queryInBackground(Integer... params) {
        return owner.queryBookmarks();
    }

    protected void applyCursor(Cursor cursor) {
        super.onPostExecute(cursor);

        // Closes the replaced cursor; a null result leaves no cursor, so the adapter reports zero
        // rows.
        if (owner.cursor != null) {
            owner.cursor.close();
        }
        owner.cursor = cursor;
        owner.notifyDataSetChanged();
        owner.host.updateEmptyState();
    }
}
