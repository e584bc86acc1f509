/*
 * Mirrors the cursor's dataset callbacks into the adapter's mDataValid flag and forwards them to
 * the adapter's own observers.
 */
package com.sollato.tablet.bookmark;

import android.database.DataSetObserver;

class DataSetChangeObserver extends DataSetObserver {
    final BookmarkAdapter adapter;

    DataSetChangeObserver(BookmarkAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    @Override
    public void onChanged() {
        adapter.mDataValid = true;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onInvalidated() {
        adapter.mDataValid = false;
        adapter.notifyDataSetInvalidated();
    }
}
