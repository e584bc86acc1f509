/*
 * Runs HistoryAdapter.queryHistory on a background thread for the kind passed as the first execute
 * argument, then on the UI thread closes the adapter's old cursor and hands it the new cursor and
 * lists before notifying the list and the host.
 */
package com.sollato.tablet.bookmark;

import android.os.AsyncTask;

class PageLoadTask extends AsyncTask<Integer, Void, PageLoadResult> {
    final HistoryAdapter owner;

    PageLoadTask(HistoryAdapter owner) {
        this.owner = owner;
    }

    @Override
    protected PageLoadResult doInBackground(Integer... params) {
        return load(params);
    }

    @Override
    protected void onPostExecute(PageLoadResult result) {
        applyResult(result);
    }

    /**
     * A load cancelled by a newer one or by HistoryAdapter.cancelLoad drops its cursor.
     */
    @Override
    protected void onCancelled(PageLoadResult result) {
        if (result != null && result.cursor != null) {
            result.cursor.close();
        }
    }

    protected PageLoadResult load(Integer... params) {
        int kind = params[0];
        return owner.queryHistory(kind);
    }

    protected void applyResult(PageLoadResult result) {
        super.onPostExecute(result);

        // The old cursor is closed before being replaced so only one stays open.
        owner.closeCursor();
        owner.period = result.totalCount;
        owner.cursor = result.cursor;
        owner.positions = result.childIds;
        owner.otherPositions = result.pendingIds;
        owner.urlByHash = result.titles;
        owner.notifyDataSetChanged();
        // host may be null, in which case only the list is refreshed.
        if (null != owner.host) {
            owner.host.updateNewFolderButton();
        }
    }
}
