/*
 * Runs the adapter's first folder load off the main thread. onPreExecute clears the selection and
 * closes the old cursor on the main thread. doInBackground adds default bookmarks when the
 * settings flags ask for it, then calls loadFolder. onPostExecute installs the QueryResult into
 * the adapter and refreshes the listener's toolbars.
 */
package com.sollato.tablet.bookmark;

import android.os.AsyncTask;

import com.sollato.tablet.browser.BrowserSettings;
import com.sollato.tablet.util.Logger;

class QueryTask extends AsyncTask {
    final BookmarkAdapter adapter;

    QueryTask(BookmarkAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return runQuery(params);
    }

    @Override
    protected void onPostExecute(Object o) {
        onQueryResult((QueryResult) o);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        adapter.mSelectedPositions.clear();
        // Closing here, before the worker calls loadFolder, keeps the old cursor's observers from
        // being overwritten while still registered.
        adapter.closeCursor();
    }

    protected QueryResult runQuery(Object... params) {
        BrowserSettings browserSettings = BrowserSettings.getInstance();
        // Adding the full default set also clears the flag for the extra bookmark, so that
        // bookmark is not added a second time.
        if (browserSettings.isSyncBookmark()) {
            Logger.debug(BookmarkAdapter.TAG, "sync bookmark for the first time");
            BrowserSettings.addDefaultBookmarks(adapter.mContext);
            browserSettings.setSyncBookmark(adapter.mContext, false);
            browserSettings.setAddAskBookmark(adapter.mContext, false);
        } else if (browserSettings.isAddAskBookmark()) {
            Logger.debug(BookmarkAdapter.TAG, "add ask.com to bookmark");
            BrowserSettings.addDefaultAskBookmark(adapter.mContext);
            browserSettings.setAddAskBookmark(adapter.mContext, false);
        }

        // openFolder passes an autoboxed Long and Integer in this order; any other types would
        // fail these casts.
        long id = (Long) params[0];
        int type = (Integer) params[1];
        return adapter.loadFolder(id, type);
    }

    protected void onQueryResult(QueryResult result) {
        super.onPostExecute(result);

        // Runs on the main thread, so the adapter fields are replaced where the ListView reads
        // them.
        adapter.mCurrent = result.folder;
        adapter.mParent = result.parentFolder;
        adapter.mCursor = result.cursor;
        adapter.mDataValid = result.dataValid;

        adapter.notifyDataSetChanged();

        if (adapter.mListener != null) {
            adapter.mListener.updateToolbars();
            adapter.mListener.updateTopButtons();
        }
    }
}
