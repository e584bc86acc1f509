/*
 * List adapter over the offline-read rows from the browser content provider, newest first by
 * date_created. The constructor starts a CursorLoadTask, which calls queryBookmarks on a
 * background thread and then installs the cursor, closing the previous one; reload repeats this.
 * Each row is read from the cursor into an OfflineBookmark and bound to an inflated OfflineUIItem.
 */
package com.sollato.tablet.bookmark;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.sollato.tablet.R;
import com.sollato.tablet.activity.OfflinePageFragment;
import com.sollato.tablet.browser.BrowserDb;
import com.sollato.tablet.theme.BoatTheme;
import com.sollato.tablet.theme.ThemeManager;

public class OfflineBookmarkAdapter extends BaseAdapter {

    private CursorLoadTask loadTask;
    private LayoutInflater inflater;
    private Activity activity;

    /**
     * Read by CursorLoadTask to refresh the empty state after each load.
     */
    OfflinePageFragment host;

    /**
     * Set by CursorLoadTask on the UI thread; null or closed means the list is shown as empty.
     */
    Cursor cursor;

    public OfflineBookmarkAdapter(Activity activity, OfflinePageFragment host) {
        this.activity = activity;
        this.host = host;

        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        loadTask = new CursorLoadTask(this);
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    final Cursor queryBookmarks() {
        Cursor cursor = null;
        try {
            ContentResolver resolver = activity.getContentResolver();
            cursor = resolver.query(BrowserDb.offlineReadUri,
                    BrowserDb.offlineReadColumns, null, null,
                    "date_created DESC");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;
    }

    public void closeCursor() {
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
    }

    private boolean hasCursor() {
        return cursor != null && !cursor.isClosed();
    }

    public void reload() {
        // Does nothing unless a live cursor exists, so once closeCursor has run the list cannot be
        // reloaded here.
        if (!hasCursor() || loadTask == null) {
            return;
        }

        loadTask = new CursorLoadTask(this);
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public int getCount() {
        if (hasCursor()) {
            return cursor.getCount();
        }
        return 0;
    }

    public boolean isListEmpty() {
        return !hasCursor() || cursor.getCount() <= 0;
    }

    public Object getItem(int position) {
        if (hasCursor()) {
            // Column indexes are positional and must match the order of
            // BrowserDb.offlineReadColumns.
            cursor.moveToPosition(position);

            OfflineBookmark bc = new OfflineBookmark();
            bc.rowId = cursor.getLong(0);
            bc.title = cursor.getString(2);
            bc.url = cursor.getString(3);
            bc.date = cursor.getLong(6);
            bc.thumbnailBytes = cursor.getBlob(5);
            bc.lastAccess = cursor.getLong(8);

            return bc;
        }
        return null;
    }

    public long getItemId(int position) {
        // Ids are list positions, not the row ids.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final OfflineBookmark bookmark = (OfflineBookmark) getItem(position);

        OfflineUIItem item;
        if (convertView == null) {
            // The row layout's root must be an OfflineUIItem for this cast.
            View view = inflater.inflate(R.layout.offline_bookmark_item, null);
            item = (OfflineUIItem) view;
        } else {
            item = (OfflineUIItem) convertView;
        }
        
        // check if the theme is changed
        BoatTheme curTheme = ThemeManager.getInstance().getCurrentTheme();
        if (ThemeManager.isNotSameTheme(curTheme, item.getTag())) {
            item.setTag(curTheme.getThemeName());
        }

        bindItem(item, bookmark);

        return item;
    }

    private void bindItem(OfflineUIItem view, OfflineBookmark bookmark) {
        if (view == null || bookmark == null) {
            return;
        }

        view.setTag(bookmark);
        view.setHistoryId(bookmark.rowId);
        view.setName(bookmark.title);
        Bitmap bmp = null;
        // Thumbnails are decoded on every bind; no bytes, or bytes that BitmapFactory cannot
        // decode, leave bmp null and show the placeholder color.
        if (bookmark.thumbnailBytes != null) {
            bmp = BitmapFactory.decodeByteArray(bookmark.thumbnailBytes,
                    0, bookmark.thumbnailBytes.length);
        }
        view.setThumbnail(bmp);
        view.setUrl(bookmark.url);
        // bookmark.date is unboxed here, so it must not be null.
        CharSequence d = DateFormat.format("yyyy-MM-dd", bookmark.date);
        view.setDate(d.toString());
        
    }

}
