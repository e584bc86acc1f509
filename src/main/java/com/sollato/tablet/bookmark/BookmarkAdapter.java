/*
 * Feeds a ListView with one level of a bookmark tree: a two-row root list, a folder of the local
 * bookmark store, or a folder of the synced bookmark store. The first openFolder call loads on a
 * QueryTask, and later calls load synchronously through loadFolder, which resolves the folder and
 * its parent, stores the current folder in settings and returns a QueryResult with the cursor.
 * Observers registered on that cursor post a delayed reload through RefreshHandler when the data
 * changes. getCount decides whether an ad row is inserted and where, and the per-row accessors map
 * list positions back to cursor rows with moveCursorTo. Selected positions are cleared when the
 * display mode changes or a first load starts.
 */
package com.sollato.tablet.bookmark;

import android.content.ContentUris;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollato.tablet.R;
import com.sollato.tablet.activity.BookmarksFragment;
import com.sollato.tablet.browser.BrowserDb;
import com.sollato.tablet.browser.BrowserSettings;
import com.sollato.tablet.firefoxsync.BookmarkContract;
import com.sollato.tablet.theme.BoatTheme;
import com.sollato.tablet.util.BrowserUtils;
import com.sollato.tablet.util.Logger;

import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeAdViewAttributes;

import java.util.ArrayList;
import java.util.Map;

/**
 * Row data is read straight from the cursor: getItem returns null, so callers use the getXxxAt
 * accessors with list positions.
 */
public class BookmarkAdapter extends BaseAdapter {
    final static String TAG = BookmarkAdapter.class.getSimpleName();

    Context mContext;
    BookmarksFragment mListener;
    private LayoutInflater mInflater;
    /**
     * Children of the open folder; null at the root list or after a failed query or closeCursor.
     */
    Cursor mCursor;
    /**
     * True while mCursor (or the root list) can be read; getCount and the selection methods check
     * it before touching the cursor.
     */
    boolean mDataValid;
    /**
     * Null until the first load result is installed, so the methods that read mCurrent.type need a
     * loaded folder.
     */
    BookmarkFolderRef mCurrent;
    /**
     * Null at the root list and when the parent lookup failed.
     */
    BookmarkFolderRef mParent;
    /**
     * Cursor row indexes, which equal list positions whenever no ad row is placed.
     */
    ArrayList<Integer> mSelectedPositions = new ArrayList<Integer>();
    private CursorContentObserver mContentObserver;
    private DataSetChangeObserver mDataSetObserver;
    private QueryTask mQueryTask;
    /**
     * Maps a synced folder's guid to the title shown instead of its stored title.
     */
    private Map<String, String> mSyncNames;
    private int mPaddingVertical;
    private int mPaddingHorizontal;
    /**
     * Titles of the two root-list rows, indexed by list position in getTitleAt.
     */
    private String[] mLabels;
    /**
     * 0, 1 or 2; picks the row decorations in bindItemView, and only mode 0 places an ad row.
     */
    private int displayMode;
    private Drawable mUncheckedDrawable;
    private Drawable mFolderDrawable;
    private Drawable mCheckedFolderDrawable;
    private int mTitleColor;
    private int mSecondaryColor;
    private Drawable mCheckedIcon;
    private Drawable mCheckedSelectedIcon;
    private Drawable mSelectedIcon;
    private Drawable mUnselectedIcon;

    // native ad
    private NativeAd mNativeAd = null;
    /**
     * -1 means no ad row; otherwise recomputed on each getCount call.
     */
    private int mNativeAdPosition = -1;

    public BookmarkAdapter(Context context) {
        this(context, null);
    }

    public BookmarkAdapter(Context context, BookmarksFragment listener) {
        super();
        mContext = context;
        mListener = listener;

        mInflater = LayoutInflater.from(context);

        readDimensions(context);

        mSyncNames = BookmarkContract.getRootTitles(context);

        mLabels = new String[] { context.getString(R.string.bookmarks), context.getString(R.string.firefox_bookmarks_folder) };
    }

    private void readDimensions(Context context) {
        Resources resources = context.getResources();
        mPaddingHorizontal = resources.getDimensionPixelSize(R.dimen.fts_result_padding_horizontal);
        mPaddingVertical = resources.getDimensionPixelSize(R.dimen.fts_result_padding_vertical);
    }

    /**
     * Without a listener, drawables and colours come from plain resources and the theme argument
     * is not read. With a listener, they come from the theme. This must run before the first
     * getView, because binding reads these fields.
     */
    public void applyTheme(BoatTheme theme) {
        if (mListener == null) {
            Resources resource = mContext.getResources();
            mUncheckedDrawable = resource.getDrawable(R.drawable.bookmark_unchecked);
            mFolderDrawable = resource.getDrawable(R.drawable.bookmark_folder);
            mTitleColor = resource.getColor(R.color.bookmark_title);
            mSecondaryColor = resource.getColor(R.color.bookmarks_secondary);
            mCheckedIcon = resource.getDrawable(R.drawable.bookmark_checked);
            mCheckedSelectedIcon = resource.getDrawable(R.drawable.bookmark_checked_selected);
            mSelectedIcon = resource.getDrawable(R.drawable.bookmark_selected);
            mUnselectedIcon = resource.getDrawable(R.drawable.bookmark_unselected);
            mCheckedFolderDrawable = resource.getDrawable(R.drawable.bookmark_checked_folder);
        } else {
            mUncheckedDrawable = theme.getDrawable(R.drawable.bookmark_unchecked);
            mFolderDrawable = theme.getDrawable(R.drawable.bookmark_folder);
            mTitleColor = theme.getColor(R.color.bookmark_title);
            mSecondaryColor = theme.getColor(R.color.bookmarks_secondary);
            mCheckedIcon = theme.getDrawable(R.drawable.bookmark_checked);
            mCheckedSelectedIcon = theme.getDrawable(R.drawable.bookmark_checked_selected);
            mSelectedIcon = theme.getDrawable(R.drawable.bookmark_selected);
            mUnselectedIcon = theme.getDrawable(R.drawable.bookmark_unselected);
            mCheckedFolderDrawable = theme.getDrawable(R.drawable.bookmark_checked_folder);
        }
    }

    /**
     * A Handler built with no Looper argument binds to the constructing thread's Looper, so the
     * adapter must be created on a Looper thread such as the main one.
     */
    Handler mHandler = new RefreshHandler(this);

    // folder types: 0 = root list, 1 = local bookmark folder, 2 = Firefox Sync folder
    final QueryResult loadFolder(long id, int type) {
        // Runs on the QueryTask worker thread for the first load and on the caller's thread
        // afterwards; see resolveFolderPair for how the pair falls back to the root list.
        BookmarkFolderRef [] pair = resolveFolderPair(id ,type);
        BookmarkFolderRef current = pair[0];
        BookmarkFolderRef parent = pair[1];

        // Stored before any query, so the resolved folder is remembered even if the child query
        // then fails.
        BrowserSettings.getInstance().setCurrentFolder(mContext, current.id, current.type);

        QueryResult result = new QueryResult();
        switch (type) {
            case 0: {
                result.folder = current;
                result.parentFolder = parent;
                // The root list needs no query: its two rows come from mLabels.
                result.cursor = null;
                result.dataValid = true;
            }
            break;
            case 1: {
                result.folder = current;
                result.parentFolder = parent;
                result.cursor = queryBookmarkChildren(current);
                // A failed query leaves dataValid false, and getView then renders a single empty
                // placeholder row.
                result.dataValid = result.cursor != null;
            }
            break;
            case 2: {
                result.folder = current;
                result.parentFolder = parent;
                result.cursor = queryFirefoxSyncChildren(current);
                result.dataValid = result.cursor != null;
            }
            break;
        }

        return result;
    }

    /**
     * Lists a local folder's direct bookmarks, folders first and then by order_number; any query
     * exception is printed and gives null.
     */
    private Cursor queryBookmarkChildren(BookmarkFolderRef folder) {
        Cursor cursor;

        final Uri uri = BrowserDb.bookmarksUri;
        String [] projection = BrowserDb.historyColumns;
        String selection = "bookmark==1 AND folder == ?";
        String [] selectionArgs = new String[] { String.valueOf(folder.id) };
        String sortOrder = "is_folder DESC, order_number ASC";

        try {
            cursor = mContext.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
        } catch (Exception e) {
            e.printStackTrace();
            cursor = null;
        }

        // New observers overwrite the fields, so the previous cursor's observers must already have
        // been unregistered by closeCursor.
        if (cursor != null) {
            mContentObserver = new CursorContentObserver(this);
            mDataSetObserver = new DataSetChangeObserver(this);
            cursor.registerContentObserver(mContentObserver);
            cursor.registerDataSetObserver(mDataSetObserver);
        } else {
            mContentObserver = null;
            mDataSetObserver = null;
        }

        return cursor;
    }

    /**
     * Lists a synced folder's non-deleted children by position, then _id; any query exception is
     * printed and gives null.
     */
    private Cursor queryFirefoxSyncChildren(BookmarkFolderRef folder) {
        Cursor cursor;

        final Uri uri = BookmarkContract.BOOKMARKS_URI;
        String [] projection = BookmarkContract.COLUMNS;
        String selection = "parent = ? AND deleted = 0";
        // At the top of the synced tree, only the four named root folders are listed.
        if (0 == folder.id) {
            selection += " AND guid IN('mobile', 'toolbar', 'menu', 'unfiled')";
        }
        // Only row types 0 and 1 are kept; isFolderAt reads type 0 as a folder.
        selection += " AND type IN (0, 1)";
        String [] selectionArgs = new String[] { String.valueOf(folder.id) };
        String sortOrder = "position ASC, _id ASC";

        try {
            cursor = mContext.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
        } catch (Exception e) {
            e.printStackTrace();
            cursor = null;
        }

        if (cursor != null) {
            mContentObserver = new CursorContentObserver(this);
            mDataSetObserver = new DataSetChangeObserver(this);
            cursor.registerContentObserver(mContentObserver);
            cursor.registerDataSetObserver(mDataSetObserver);
        } else {
            mContentObserver = null;
            mDataSetObserver = null;
        }

        return cursor;
    }

    /**
     * Returns {current, parent}. Type 0 gives the root list with a null parent. Id 0 of type 1 or
     * 2 gives that tree's top, whose parent is the root list. Otherwise the parent is looked up:
     * folder 42 of type 2 with parent 7 gives (42,2) and (7,2), and a failed lookup falls back to
     * the root list with a null parent. Other types give two nulls.
     */
    private BookmarkFolderRef [] resolveFolderPair(long id, int type) {
        BookmarkFolderRef current = null;
        BookmarkFolderRef parent = null;
        long parentId;

        switch (type) {
            case 0: {
                current = new BookmarkFolderRef(0, 0);
            }
            break;
            case 1: {
                if (0 == id) {
                    current = new BookmarkFolderRef(0, 1);
                    parent = new BookmarkFolderRef(0, 0);
                } else {
                    parentId = queryParentId(id, type);
                    if (-1 == parentId) {
                        current = new BookmarkFolderRef(0, 0);
                    } else {
                        current = new BookmarkFolderRef(id, type);
                        parent = new BookmarkFolderRef(parentId, type);
                    }
                }
            }
            break;
            case 2: {
                if (0 == id) {
                    current = new BookmarkFolderRef(0, 2);
                    parent = new BookmarkFolderRef(0, 0);
                } else {
                    parentId = queryParentId(id, type);
                    if (-1 == parentId) {
                        current = new BookmarkFolderRef(0, 0);
                    } else {
                        current = new BookmarkFolderRef(id, type);
                        parent = new BookmarkFolderRef(parentId, type);
                    }
                }
            }
            break;
        }

        return new BookmarkFolderRef [] {current, parent};
    }

    /**
     * Reads the folder or parent column of the row with this id. Gives -1 for an unknown type, a
     * missing row or any exception, and the cursor is closed in finally.
     */
    private long queryParentId(long id, int type) {
        long parentId = -1;

        Cursor cursor = null;
        Uri uri = null;
        String [] projection = null;

        switch (type) {
            case 1: {
                uri = ContentUris.withAppendedId(BrowserDb.bookmarksUri, id);
                projection = new String[] {"folder"};
            }
            break;
            case 2: {
                uri = ContentUris.withAppendedId(BookmarkContract.BOOKMARKS_URI, id);
                projection = new String[] {"parent"};
            }
            break;
        }

        if (uri != null) {
            try {
                cursor = mContext.getContentResolver().query(uri, projection, null, null, null);
                if (cursor.moveToFirst()) {
                    parentId = cursor.getLong(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return parentId;
    }

    public void openFolder(long id, int type) {
        if (mCurrent == null) {
            // Only one first-load task may run at a time; a second call while it runs is dropped
            // with a warning.
            if (BrowserUtils.isTaskRunning(mQueryTask)) {
                Logger.warn(TAG, "query task is running!!!, id=" + id + ", type=" + type);
                return;
            }

            mQueryTask = new QueryTask(this);

            // On API 11 and above, plain execute runs tasks serially, so the thread pool keeps
            // this load from waiting behind other AsyncTasks.
            if (BrowserUtils.isSdkAtLeast11()) {
                mQueryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, id, type);
            } else {
                mQueryTask.execute(id, type);
            }
        } else {
            // Closing first matters because loadFolder overwrites the observer fields that
            // closeCursor needs to unregister from the old cursor.
            closeCursor();

            QueryResult result = loadFolder(id, type);
            mCurrent = result.folder;
            mParent = result.parentFolder;
            mCursor = result.cursor;
            mDataValid = result.dataValid;

            notifyDataSetChanged();
        }
    }

    /**
     * A task cancelled this way gets onCancelled instead of onPostExecute, so its result is never
     * installed.
     */
    public void cancelQuery() {
        if (BrowserUtils.isTaskRunning(mQueryTask)) {
            mQueryTask.cancel(true);
            mQueryTask = null;
        }
    }

    /**
     * Reopens the current folder synchronously; selected positions are not cleared here.
     */
    public void reload() {
        if (mDataValid) {
            openFolder(mCurrent.id, mCurrent.type);
        }
    }

    public BookmarkFolderRef getParentFolder() {
        return mParent;
    }

    public BookmarkFolderRef getCurrentFolder() {
        return mCurrent;
    }

    public int getCurrentFolderType() {
        return mCurrent.type;
    }

    public long getCurrentFolderId() {
        return mCurrent.id;
    }

    /**
     * Marks data invalid before closing, so later getCount calls fall back to the placeholder row.
     * It does nothing when there is no cursor, leaving mDataValid unchanged.
     */
    public void closeCursor() {
        if (mCursor != null) {
            mDataValid = false;
            mCursor.unregisterContentObserver(mContentObserver);
            mContentObserver = null;
            mCursor.unregisterDataSetObserver(mDataSetObserver);
            mDataSetObserver = null;
            mCursor.close();
            mCursor = null;
        }
    }

    /**
     * Selection is cleared because the positions were chosen under the old mode's row layout.
     */
    public void setDisplayMode(int mode) {
        displayMode = mode;
        mSelectedPositions.clear();
    }

    public void toggleSelection(int pos) {
        if (mDataValid && isSelectable(pos)) {
            if (mSelectedPositions.contains(pos)) {
                // The Integer cast removes by value; remove(int) would remove the element at that
                // index instead.
                mSelectedPositions.remove((Integer) pos);
            } else {
                mSelectedPositions.add(pos);
            }
            notifyDataSetChanged();
        }
    }
    /**
     * Selects every cursor row that isSelectable allows, indexing by cursor row rather than list
     * position.
     */
    public void selectAll() {
        if (!mDataValid) return;

        mSelectedPositions.clear();
        if (mCursor != null) {
            for (int i = 0; i < mCursor.getCount(); i++) {
                if (isSelectable(i))
                    mSelectedPositions.add(i);
            }
            notifyDataSetChanged();
        }
    }

    public void clearSelection() {
        if (!mDataValid) return;

        mSelectedPositions.clear();
        notifyDataSetChanged();
    }

    /**
     * Rows that can't be selected are skipped. For example, a synced folder holding only special
     * root folders reports true with nothing selected.
     */
    public boolean isAllSelected() {
        if (!mDataValid || mCursor == null || isFolderEmpty()) return false;
        int i;
        for (i = 0; i < mCursor.getCount(); i++) {
            if (!mSelectedPositions.contains(i) && isSelectable(i))
                break;
        }

        return (i == mCursor.getCount());
    }

    public boolean hasSelection() {
        return mDataValid && mSelectedPositions.size() != 0;
    }

    public ArrayList<Integer> getSelectedPositions() {
        return mSelectedPositions;
    }

    // list positions after the native ad are shifted by one against the cursor
    private void moveCursorTo(Cursor cursor, int position) {
        // Relies on mNativeAdPosition as last set by getCount. With the ad at 3, list position 5
        // reads cursor row 4 and position 2 reads row 2; the ad position itself is bound
        // separately by getView.
        if (-1 == mNativeAdPosition) {
            cursor.moveToPosition(position);
        } else {
            if (position < mNativeAdPosition) {
                cursor.moveToPosition(position);
            } else {
                cursor.moveToPosition(position - 1);
            }
        }
    }

    /**
     * Also sets mNativeAdPosition as a side effect. Invalid data gives 1 row, the root list gives
     * 2, and a folder gives its cursor count but at least 1, so an empty folder still shows its
     * placeholder.
     */
    @Override
    public int getCount() {
        int count = 1;
        if (mDataValid) {
            switch (mCurrent.type) {
                case 0:
                    count = 2;
                    break;
                case 1:
                case 2:
                    // Count stays 1 here so the empty placeholder row is listed.
                    if (mCursor.getCount() == 0) {
                        ;
                    } else {
                        count = mCursor.getCount();
                    }
                    break;
                default:
                    count = 0;
                    break;
            }

            if (null == mNativeAd) {
                mNativeAdPosition = -1;
            } else {
                // Only mode 0 gets an ad row: after the last row when there are fewer than 4 rows,
                // otherwise at index 3. For example, 2 rows put the ad at 2 for a count of 3, and
                // 10 rows put it at 3 for a count of 11.
                switch (displayMode) {
                    case 0:
                        if (count < 4) {
                            mNativeAdPosition = count;
                            count += 1;
                        } else {
                            mNativeAdPosition = 3;
                            count += 1;
                        }
                        break;
                    case 1:
                        mNativeAdPosition = -1;
                        break;
                    case 2:
                        mNativeAdPosition = -1;
                        break;
                    default:
                        mNativeAdPosition = -1;
                        break;
                }
            }
        } else {
            mNativeAdPosition = -1;
        }

        Logger.debug(TAG, "getCount, count=" + count + ", mNativeAdPosition=" + mNativeAdPosition);

        return count;
    }

    /**
     * Counts real rows only, with no placeholder or ad, so isFolderEmpty is true for invalid data
     * and for empty folders.
     */
    public int getChildCount() {
        int count = 0;
        if (mDataValid) {
            switch (mCurrent.type) {
                case 0:
                    count = 2;
                    break;
                case 1:
                case 2:
                    count = mCursor.getCount();
                    break;
                default:
                    break;
            }
        }
        return count;
    }

    public boolean isFolderEmpty() {
        return  getChildCount() == 0;
    }

    @Override
    public Object getItem(int pos) {
        return null;
    }

    /**
     * Column 0 of the row; -1 for an empty folder and for the root list.
     */
    @Override
    public long getItemId(int pos) {
        if (isFolderEmpty())
            return -1;

        long id = -1;
        switch (mCurrent.type) {
            case 1: {
                moveCursorTo(mCursor, pos);
                id = mCursor.getLong(0);
            }
            break;
            case 2: {
                moveCursorTo(mCursor, pos);
                id = mCursor.getLong(0);
            }
            break;
        }

        return id;
    }

    /**
     * Reads the same column 0 as getItemId; -1 for an empty folder and for the root list.
     */
    public long getFolderIdAt(int pos) {
        if (isFolderEmpty())
            return -1;

        long id = -1;
        switch (mCurrent.type) {
            case 1: {
                moveCursorTo(mCursor, pos);
                id = mCursor.getLong(0);
            }
            break;
            case 2: {
                moveCursorTo(mCursor, pos);
                id = mCursor.getLong(0);
            }
            break;
        }

        return id;
    }

    /**
     * Column 8 of a synced row; null for other folder types or an empty folder.
     */
    public String getGuidAt(int pos) {
        if (isFolderEmpty())
            return null;

        String guid = null;
        switch (mCurrent.type) {
            case 2:
                moveCursorTo(mCursor, pos);
                guid = mCursor.getString(8);
                break;
            default:
                break;
        }

        return guid;
    }

    /**
     * For an empty folder, any position returns the placeholder text.
     */
    public String getTitleAt(int pos) {
        if (isFolderEmpty())
            return mContext.getString(R.string.bookmark_empty);

        String title = null;
        switch (mCurrent.type) {
            case 0:
                title = mLabels[pos];
                break;
            case 1:
                moveCursorTo(mCursor, pos);
                title = mCursor.getString(4);
                break;
            case 2:
                moveCursorTo(mCursor, pos);
                String name = mCursor.getString(8);
                // A guid found in mSyncNames overrides the stored title; otherwise column 1 is
                // used.
                title = mSyncNames.get(name);
                if (title == null) {
                    title = mCursor.getString(1);
                }
                break;
        }

        return title;
    }

    /**
     * Local rows read column 1 and synced rows column 2; empty string at the root list or in an
     * empty folder.
     */
    public String getUrlAt(int pos) {
        if (isFolderEmpty())
            return "";

        String url = "";
        switch (mCurrent.type) {
            case 1: {
                moveCursorTo(mCursor, pos);
                url = mCursor.getString(1);
            }
            break;
            case 2: {
                moveCursorTo(mCursor, pos);
                url = mCursor.getString(2);
            }
            break;
        }

        return url;
    }

    /**
     * The row's stored order: column 7 (order_number) for local rows and column 5 (position) for
     * sync rows.
     */
    public int getTypeAt(int pos) {
        // Gives 0 for an empty folder and at the root list.
        if (isFolderEmpty())
            return 0;

        int type = 0;
        switch (mCurrent.type) {
            case 1: {
                moveCursorTo(mCursor, pos);
                type = mCursor.getInt(7);
            }
            break;
            case 2: {
                moveCursorTo(mCursor, pos);
                type = mCursor.getInt(5);
            }
            break;
        }

        return type;
    }

    /**
     * The visit count (column 9) of a local row; sync rows always give 0.
     */
    public int getPositionAt(int pos) {
        // Gives 0 for an empty folder and at the root list.
        if (isFolderEmpty())
            return 0;

        int idx = 0;
        switch (mCurrent.type) {
            case 1: {
                moveCursorTo(mCursor, pos);
                idx = mCursor.getInt(9);
            }
            break;
            case 2: {
                idx = 0;
            }
            break;
        }

        return idx;
    }

    /**
     * Both root rows are folders. Local rows are folders when column 6 equals 1, and synced rows
     * when column 3 equals 0.
     */
    public boolean isFolderAt(int pos) {
        if (isFolderEmpty())
            return false;

        boolean isFolder = false;
        switch (mCurrent.type) {
            case 0:
                isFolder = true;
                break;
            case 1: {
                moveCursorTo(mCursor, pos);
                isFolder = 1 == mCursor.getInt(6);
            }
            break;
            case 2: {
                moveCursorTo(mCursor, pos);
                isFolder = 0 == mCursor.getInt(3);
            }
            break;
        }
        return isFolder;
    }

    /**
     * Root rows are never selectable, synced rows are selectable unless they are one of
     * MOBILE_ROOT_GUIDS, and local rows always are.
     */
    public boolean isSelectable(int pos) {
        boolean selectable = true;
        switch (mCurrent.type) {
            case 0:
                selectable = false;
                break;
            case 2:
                selectable = !isSyncSpecialFolder(getGuidAt(pos));
                break;
            case 1: {
                selectable = true;
            }
        }
        return selectable;
    }

    /**
     * A null guid matches nothing, because s.equals(null) is false.
     */
    private boolean isSyncSpecialFolder(String guid) {
        boolean special = false;
        for (String s : BookmarkContract.MOBILE_ROOT_GUIDS) {
            if (s.equals(guid)) {
                special = true;
                break;
            }
        }
        return special;
    }

    public boolean isSpecialAt(int pos) {
        return !isFolderEmpty() && 2 == mCurrent.type
                && isSyncSpecialFolder(getGuidAt(pos));
    }

    public boolean canSelectAt(int position) {
        return isSelectable(position);
    }

    /**
     * Returns guids in cursor order with no ad offset; null unless the open folder is a synced
     * folder with rows.
     */
    public ArrayList<String> getGuidList() {
        if (isFolderEmpty())
            return null;

        ArrayList<String> guids = null;
        if (isFolderEmpty())
            return null;

        switch (mCurrent.type) {
            case 2: {
                guids = new ArrayList<String>();
                for (int i = 0; i < mCursor.getCount(); i++) {
                    mCursor.moveToPosition(i);
                    guids.add(mCursor.getString(8));
                }
            }
            break;
            case 1:
            case 0:
                break;
        }

        return guids;
    }

    private final static int view_type_normal = 0;
    private final static int view_type_native_ad = 1;
    /**
     * Two types make the ListView recycle ad rows and bookmark rows separately, so convertView
     * always fits the layout inflated for its type.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == mNativeAdPosition)
            return view_type_native_ad;
        else
            return view_type_normal;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        switch (getItemViewType(position)) {
            case view_type_native_ad:
                if (null == convertView) {
                    v = mInflater.inflate(R.layout.bookmark_list_item_native, parent, false);
                }
                bindNativeAdView(mContext, (LinearLayout)v, mNativeAd, mTitleColor, mSecondaryColor);
                break;
            default:
                if (v == null) {
                    v = mInflater.inflate(R.layout.bookmark_list_item, parent, false);
                }
                // Any non-ad row becomes the placeholder when there are no real rows, including
                // when data is invalid.
                if (isFolderEmpty()) {
                    bindEmptyView(v);
                } else {
                    bindItemView(position, v);
                }
        }

        return v;
    }

    /**
     * Hides every icon and pads the title, since the placeholder has no leading icon to align
     * with.
     */
    private void bindEmptyView(View v) {
        ImageView folder1 = (ImageView) v.findViewById(R.id.start_logo);
        ImageView folder2 = (ImageView) v.findViewById(R.id.icon);
        TextView title = (TextView) v.findViewById(R.id.bookmark_title);
        ImageView folder = (ImageView) v.findViewById(R.id.bookmark_subtitle);
        ImageView pseudo = (ImageView) v.findViewById(R.id.bookmark_drag_handle);

        folder1.setVisibility(View.GONE);
        folder2.setVisibility(View.GONE);
        title.setText(R.string.bookmark_empty);
        title.setTextColor(mSecondaryColor);
        title.setPadding(mPaddingHorizontal, mPaddingVertical, mPaddingHorizontal, mPaddingVertical);
        folder.setVisibility(View.GONE);
        pseudo.setVisibility(View.GONE);
    }

    /**
     * Rebinds every widget it touches, because a recycled view may have been the placeholder or a
     * row in another mode.
     */
    private void bindItemView(int position, View v) {
        boolean isFolder = isFolderAt(position);

        ImageView folder1 = (ImageView) v.findViewById(R.id.start_logo);
        ImageView folder2 = (ImageView) v.findViewById(R.id.icon);
        TextView title = (TextView) v.findViewById(R.id.bookmark_title);
        ImageView folder = (ImageView) v.findViewById(R.id.bookmark_subtitle);
        ImageView pseudo = (ImageView) v.findViewById(R.id.bookmark_drag_handle);

        String tv = getTitleAt(position);
        // Untitled bookmarks show their URL instead.
        title.setText(TextUtils.isEmpty(tv) ? getUrlAt(position) : tv);
        title.setTextColor(mTitleColor);
        // Undoes the padding bindEmptyView may have set on a recycled view.
        title.setPadding(0, 0, 0, 0);
        bindIcon(folder2, position, isFolder);

        // Mode 0 shows the trailing indicator only on folders. Mode 1 shows the drag-handle image
        // and the indicator on every row. Mode 2 shows a leading mark taken from
        // mSelectedPositions.
        switch (displayMode) {
            case 0:
                folder1.setVisibility(View.GONE);
                pseudo.setVisibility(View.GONE);
                folder.setVisibility(isFolder ? View.VISIBLE : View.GONE);
                if (isFolder) {
                    folder.setImageDrawable(mCheckedIcon);
                }
                break;
            case 1:
                folder1.setVisibility(View.GONE);
                pseudo.setVisibility(View.VISIBLE);
                pseudo.setImageDrawable(mCheckedSelectedIcon);
                folder.setVisibility(View.VISIBLE);
                folder.setImageDrawable(mCheckedIcon);
                break;
            case 2:
                folder1.setVisibility(View.VISIBLE);
                if (mSelectedPositions.contains(position)) {
                    folder1.setImageDrawable(mSelectedIcon);
                } else {
                    folder1.setImageDrawable(mUnselectedIcon);
                }
                pseudo.setVisibility(View.GONE);
                folder.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * At the root list, row 1 gets the checked-folder drawable and row 0 the plain folder. Synced
     * folders also use the checked-folder drawable.
     */
    private void bindIcon(ImageView img, int position, boolean isFolder) {
        switch (mCurrent.type) {
            case 0:
                if (1 == position) {
                    img.setImageDrawable(isFolder ? mCheckedFolderDrawable : mUncheckedDrawable);
                } else {
                    img.setImageDrawable(isFolder ? mFolderDrawable : mUncheckedDrawable);
                }
                break;
            case 1:
                img.setImageDrawable(isFolder ? mFolderDrawable : mUncheckedDrawable);
                break;
            case 2:
                img.setImageDrawable(isFolder ? mCheckedFolderDrawable : mUncheckedDrawable);
                break;
        }

        img.setVisibility(View.VISIBLE);
    }

    /**
     * Also binds the ad row of HistoryAdapter.
     */
    static void bindNativeAdView(Context context, LinearLayout parent, NativeAd ad, int titleColor,
            int textColor) {
        Logger.debug(TAG, "bindNativeAdView");
        // The container's tag holds the ad last rendered into it, and a new view is rendered only
        // when a different ad object arrives, compared by identity.
        Object tag = parent.getTag();
        if (null == tag || tag != ad) {
            NativeAdViewAttributes attrs = new NativeAdViewAttributes();
            attrs.setBackgroundColor(0);
            attrs.setTitleTextColor(titleColor);
            attrs.setDescriptionTextColor(textColor);

            View nativeAdView = NativeAdView.render(context, ad, NativeAdView.Type.HEIGHT_100, attrs);
            ad.registerViewForInteraction(nativeAdView);
            // If an earlier ad was rendered, its view is the last child, and it is removed so the
            // layout's own children stay.
            if (null != tag) {
                parent.removeViewAt(parent.getChildCount() - 1);
            }
            parent.addView(nativeAdView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            parent.setTag(ad);
        }
    }

    public int getNativeAdPosition() {
        return mNativeAdPosition;
    }

    /**
     * Passing null removes the ad row on the next getCount.
     */
    public void setNativeAd(NativeAd ad) {
        Logger.debug(TAG, "refreshNativeAd, ad=" + ad);
        mNativeAd = ad;
        notifyDataSetChanged();
    }
}
