package com.sollato.tablet.bookmark;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DateSorter;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.facebook.ads.NativeAd;
import com.sollato.tablet.R;
import com.sollato.tablet.activity.HistoryFragment;
import com.sollato.tablet.browser.BrowserDb;
import com.sollato.tablet.theme.BoatTheme;

import java.util.ArrayList;

/**
 * History list, grouped by the DateSorter ranges: 0 today, 1 yesterday, 2 this week, 3 this
 * month, 4 older. Mode 0 lists today's entries (kind 2) followed by one folder (kind 3) per older
 * range that holds entries; the folder's timestamp is its range, which becomes the mode that
 * lists that range's entries. The range numbers are the ones ClearHistoryByDateTask deletes.
 * Rows load on a pool thread; the list is empty until the first load ends.
 */
public class HistoryAdapter extends BaseAdapter {
    private final Context context;
    private final LayoutInflater inflater;
    final HistoryFragment host;
    private int mode;
    private PageLoadTask loadTask;
    /**
     * Made afresh on each load, so the ranges follow the date. queryHistory reads its bounds and
     * the folder rows its labels.
     */
    private DateSorter sorter;

    Cursor cursor;
    /**
     * Number of list rows, entries and folders, the ad row excluded.
     */
    int period;
    /**
     * Cursor positions of the entry rows, in list order.
     */
    ArrayList<Integer> positions = new ArrayList<Integer>();
    /**
     * Ranges of the folder rows, which follow the entries.
     */
    ArrayList<Integer> otherPositions = new ArrayList<Integer>();
    /**
     * Bookmarked urls keyed by their hash; an entry found here shows a checked star.
     */
    SparseArray<String> urlByHash = new SparseArray<String>();

    private BoatTheme theme;
    private NativeAd nativeAd;
    private int titleColor;
    private int textColor;

    public HistoryAdapter(Context context, HistoryFragment host, int mode) {
        this.context = context;
        this.host = host;
        this.mode = mode;
        inflater = LayoutInflater.from(context);
        startLoad();
    }

    /**
     * A null theme draws the rows with the app's own resources.
     */
    public void applyTheme(BoatTheme theme) {
        this.theme = theme;
        Resources res = context.getResources();
        titleColor = theme == null ? res.getColor(R.color.bookmark_title) : theme.getColor(R.color.bookmark_title);
        textColor = theme == null ? res.getColor(R.color.bookmarks_secondary) : theme.getColor(R.color.bookmarks_secondary);
        notifyDataSetChanged();
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
        startLoad();
    }

    public void refresh() {
        startLoad();
    }

    /**
     * The range the list shows: 0 for the top level, which stands for all history.
     */
    public int getSelectedIndex() {
        return mode;
    }

    public boolean isLoading() {
        return loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED;
    }

    public boolean hasNoItems() {
        return period == 0;
    }

    private void startLoad() {
        cancelLoad();
        sorter = new DateSorter(context);
        loadTask = new PageLoadTask(this);
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mode);
    }

    public void cancelLoad() {
        if (loadTask != null) {
            loadTask.cancel(false);
        }
    }

    /**
     * Also empties the list, so no row reads the closed cursor.
     */
    public void closeCursor() {
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
        period = 0;
        positions.clear();
        otherPositions.clear();
    }

    /**
     * Runs on the load task's thread. Rows are newest first; the columns are
     * BrowserDb.historyColumns (0 _id, 1 url, 2 date, 3 bookmark, 4 title). A failed query gives
     * an empty list.
     */
    final PageLoadResult queryHistory(int kind) {
        PageLoadResult result = new PageLoadResult();
        result.childIds = new ArrayList<Integer>();
        result.pendingIds = new ArrayList<Integer>();
        result.titles = new SparseArray<String>();
        Cursor marks = null;
        try {
            marks = context.getContentResolver().query(BrowserDb.bookmarksUri, new String[] { "url" },
                    "bookmark = 1 AND is_folder = 0", null, null);
            while (marks != null && marks.moveToNext()) {
                String url = marks.getString(0);
                if (url != null) {
                    result.titles.put(url.hashCode(), url);
                }
            }

            // Cleared bookmarks keep their row with date 0, so date > 0 leaves them out.
            String where = "date > 0 AND is_folder = 0";
            String[] args = null;
            if (kind > 0) {
                where += " AND date >= ? AND date < ?";
                args = new String[] { String.valueOf(sorter.getBoundary(kind)),
                        String.valueOf(sorter.getBoundary(kind - 1)) };
            }
            result.cursor = context.getContentResolver().query(BrowserDb.bookmarksUri,
                    BrowserDb.historyColumns, where, args, "date DESC");
            while (result.cursor != null && result.cursor.moveToNext()) {
                int range = kind > 0 ? kind : sorter.getIndex(result.cursor.getLong(2));
                if (range == kind) {
                    result.childIds.add(result.cursor.getPosition());
                } else if (!result.pendingIds.contains(range)) {
                    result.pendingIds.add(range);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (marks != null) {
                marks.close();
            }
        }
        result.totalCount = result.childIds.size() + result.pendingIds.size();
        return result;
    }

    public void setNativeAd(NativeAd ad) {
        nativeAd = ad;
        notifyDataSetChanged();
    }

    /**
     * The ad row sits after the third row, or after the last one in a shorter list; -1 without
     * an ad.
     */
    private int getAdPosition() {
        return nativeAd == null ? -1 : Math.min(period, 3);
    }

    @Override
    public int getCount() {
        return nativeAd == null ? period : period + 1;
    }

    /**
     * A BookmarkData for an entry or folder row, null for the ad row.
     */
    @Override
    public Object getItem(int position) {
        int adPosition = getAdPosition();
        if (position == adPosition) {
            return null;
        }
        int row = (adPosition != -1 && position > adPosition) ? position - 1 : position;
        BookmarkData data = new BookmarkData();
        if (row < positions.size()) {
            cursor.moveToPosition(positions.get(row));
            data.kind = 2;
            data.url = cursor.getString(1);
            data.timestamp = cursor.getLong(2);
            data.title = cursor.getString(4);
            data.selected = cursor.getInt(3) == 1
                    || (data.url != null && urlByHash.get(data.url.hashCode()) != null);
        } else if (row < period) {
            int range = otherPositions.get(row - positions.size());
            data.kind = 3;
            data.title = sorter.getLabel(range);
            data.timestamp = range;
        } else {
            return null;
        }
        return data;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position == getAdPosition() ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == 1) {
            View v = convertView != null ? convertView
                    : inflater.inflate(R.layout.bookmark_list_item_native, parent, false);
            BookmarkAdapter.bindNativeAdView(context, (LinearLayout) v, nativeAd, titleColor, textColor);
            return v;
        }
        HistoryUIItem item = (HistoryUIItem) (convertView != null ? convertView
                : inflater.inflate(R.layout.history_item, parent, false));
        // The tag holds the theme the row was last drawn with; a fresh row has none yet.
        if (convertView == null || item.getTag() != theme) {
            item.setUseDefaultTheme(theme == null);
            item.applyTheme(theme);
            item.setTag(theme);
        }
        BookmarkData data = (BookmarkData) getItem(position);
        if (data == null) {
            return item;
        }
        boolean folder = data.kind == 3;
        item.setName(folder || !TextUtils.isEmpty(data.title) ? data.title : data.url);
        item.setUrl(data.url);
        int icon = folder ? R.drawable.ic_history_content_list_item_clock
                : R.drawable.ic_history_content_list_item_history;
        Drawable d = theme == null ? context.getResources().getDrawable(icon) : theme.getDrawable(icon);
        item.setNameDrawables(d, null);
        item.setStarVisible(folder ? View.GONE : View.VISIBLE);
        if (!folder) {
            item.setIsBookmark(data.selected);
        }
        return item;
    }
}
