/*
 * Shows one folder's speed dials as a list, with each row's title as its item (or its URL when the
 * title is empty) and its row id as its item id. setParentId starts a LoadTask that queries
 * BrowserDb off the main thread. Only the task still stored in loadTask may install its cursor, so
 * a load that was replaced or released closes its own result. The adapter owns its cursor:
 * swapCursor closes the old one, and release() must be called to close the last one.
 */
package com.sollato.tablet.floating;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sollato.tablet.browser.BrowserDb;

/**
 * The speed dials of one folder for the window's speed dial list. Folders (groups) open in place,
 * and BrowserDb.noId is the top level. A folder is read on a background task; until it is
 * loaded the previous rows stay and isLoading() is true.
 */
class RecentAdapter extends BaseAdapter {
    private final Context context;
    private long parentId;
    private Cursor cursor;
    private LoadTask loadTask;

    RecentAdapter(Context context, long parentId) {
        this.context = context;
        setParentId(parentId);
    }

    long getParentId() {
        return parentId;
    }

    void setParentId(long parentId) {
        this.parentId = parentId;
        // cancel(false) lets a running query finish; its cursor then reaches onCancelled and is
        // closed there instead of being shown.
        if (loadTask != null) {
            loadTask.cancel(false);
        }
        loadTask = new LoadTask();
        loadTask.execute(parentId);
    }

    boolean isLoading() {
        return loadTask != null;
    }

    boolean hasNoItems() {
        return getCount() == 0;
    }

    boolean isGroupAt(int position) {
        // column 9 of speedialColumns is is_folder
        return moveTo(position) && cursor.getInt(9) == 1;
    }

    String getUrlAt(int position) {
        return moveTo(position) ? cursor.getString(2) : null;
    }

    /**
     * Stops a pending load and closes the rows; the adapter is empty afterwards.
     */
    void release() {
        if (loadTask != null) {
            loadTask.cancel(false);
            loadTask = null;
        }
        swapCursor(null);
    }

    /**
     * False both with no cursor yet and for a position out of range, so the accessors return null
     * or BrowserDb.noId instead of throwing.
     */
    private boolean moveTo(int position) {
        return cursor != null && cursor.moveToPosition(position);
    }

    /**
     * The old cursor is closed before it is replaced, so no caller may keep a cursor taken from
     * this adapter.
     */
    private void swapCursor(Cursor newCursor) {
        if (cursor != null) {
            cursor.close();
        }
        cursor = newCursor;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return cursor == null ? 0 : cursor.getCount();
    }

    @Override
    public Object getItem(int position) {
        return moveTo(position) ? cursor.getString(1) : null;
    }

    @Override
    public long getItemId(int position) {
        return moveTo(position) ? cursor.getLong(0) : BrowserDb.noId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are assumed to be TextViews, since every row is inflated from
        // simple_list_item_1.
        TextView view = (TextView) convertView;
        if (view == null) {
            view = (TextView) LayoutInflater.from(context).inflate(
                    android.R.layout.simple_list_item_1, parent, false);
        }
        String title = (String) getItem(position);
        view.setText(TextUtils.isEmpty(title) ? getUrlAt(position) : title);
        return view;
    }

    private class LoadTask extends AsyncTask<Long, Void, Cursor> {
        @Override
        protected Cursor doInBackground(Long... ids) {
            return BrowserDb.querySpeedials(context, ids[0], true);
        }

        @Override
        protected void onPostExecute(Cursor result) {
            // release() sets loadTask to null, so a load that finishes after it closes its cursor
            // rather than refilling the adapter.
            if (loadTask == this) {
                loadTask = null;
                swapCursor(result);
            } else if (result != null) {
                result.close();
            }
        }

        @Override
        protected void onCancelled(Cursor result) {
            if (result != null) {
                result.close();
            }
        }
    }
}
