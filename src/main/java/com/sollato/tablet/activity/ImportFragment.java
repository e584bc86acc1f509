/*
 * Lets the user import entries marked as bookmarks from the platform browser provider into this
 * app's bookmarks. Two toggles choose the sources, Browser.BOOKMARKS_URI and
 * BrowserDb.legacyBookmarksUri. The second toggle is hidden, and not counted for Next, when
 * BrowserUtils.isBoatGoInstalled returns false. startImport runs ImportTask on the thread pool,
 * and the task calls importEntries once for each selected source. Each call copies rows whose URL
 * is not already stored and returns how many rows it added.
 */
package com.sollato.tablet.activity;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Browser;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollato.tablet.R;
import com.sollato.tablet.bookmark.BookmarkManager;
import com.sollato.tablet.theme.BoatTheme;
import com.sollato.tablet.theme.ThemeManager;
import com.sollato.tablet.util.BrowserUtils;
import com.sollato.tablet.util.Logger;

public class ImportFragment extends Fragment implements View.OnClickListener {
    DataActivity mActivity;
    private View mRootView;
    private TextView mImportLabel;
    private TextView mImportBookmarksView;
    private TextView mImportHistoryView;
    /**
     * Both sources start selected; ImportTask reads these flags directly on its worker thread.
     */
    boolean mImportBookmarks = true;
    boolean mImportHistory = true;
    /**
     * Whether the second source is offered; decided once in onCreate.
     */
    private boolean mIsEnabled;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = (DataActivity) getActivity();
        mIsEnabled = BrowserUtils.isBoatGoInstalled(mActivity);

        // Registers this fragment's tag with the activity as its third page.
        mActivity.setThirdPageTag(getTag());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_import, container, false);

        mImportBookmarksView = (TextView) mRootView.findViewById(R.id.import_bookmarks);
        mImportHistoryView = (TextView) mRootView.findViewById(R.id.import_history);
        mImportLabel = (TextView) mRootView.findViewById(R.id.import_lable);

        // When the second source is not offered, its toggle is hidden and gets no click listener,
        // so onClick never flips mImportHistory.
        if (!mIsEnabled) {
            mImportHistoryView.setVisibility(View.GONE);
        } else {
            mImportHistoryView.setOnClickListener(this);
        }
        mImportBookmarksView.setOnClickListener(this);

        BoatTheme curTheme = ThemeManager.getInstance().getCurrentTheme();
        applyTheme(curTheme);

        return mRootView;
    }

    /**
     * Does nothing before onCreateView. With both rows shown, the bookmarks row gets the top
     * round-rect and the second row the bottom one; with one row it gets the plain rect. The label
     * is indented by the padding of whichever background the bookmarks row uses.
     */
    public void applyTheme(BoatTheme theme) {
        if (mRootView != null) {
            int textColor = theme.getColor(R.color.first_page_text_color);

            mImportLabel.setTextColor(textColor);

            Drawable bg;
            if (mIsEnabled) {
                bg = theme.getDrawable(R.drawable.first_page_roundrect_idle);
                mImportBookmarksView.setBackgroundDrawable(bg);
                mImportHistoryView.setBackgroundDrawable(theme.getDrawable(R.drawable.first_page_roundrect_idle_bottom));
                // setCompoundDrawables uses the drawables' existing bounds, unlike the
                // IntrinsicBounds variant used in onClick.
                mImportHistoryView.setCompoundDrawables(null, null,
                        mImportHistory ? mActivity.getSelectedTabDrawable() : mActivity.getSecondaryDrawable(),
                        null);
                mImportHistoryView.setTextColor(textColor);
            } else {
                bg = theme.getDrawable(R.drawable.first_page_rect_idle);
                mImportBookmarksView.setBackgroundDrawable(bg);
            }

            Rect padding = new Rect();
            bg.getPadding(padding);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mImportLabel.getLayoutParams();
            params.leftMargin = padding.left;
            mImportLabel.setLayoutParams(params);

            mImportBookmarksView.setTextColor(textColor);
            mImportBookmarksView.setCompoundDrawables(null, null,
                    mImportBookmarks ? mActivity.getSelectedTabDrawable() : mActivity.getSecondaryDrawable(),
                    null);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mImportBookmarksView) {
            mImportBookmarks = !mImportBookmarks;
            mImportBookmarksView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    mImportBookmarks ? mActivity.getSelectedTabDrawable() : mActivity.getSecondaryDrawable(),
                    null);
            updateActivityState();
        } else if (v == mImportHistoryView) {
            mImportHistory = !mImportHistory;
            mImportHistoryView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    mImportHistory ? mActivity.getSelectedTabDrawable() : mActivity.getSecondaryDrawable(),
                    null);
            updateActivityState();
        }
    }

    /**
     * The thread-pool executor lets the import run alongside other AsyncTasks instead of waiting
     * on the serial executor; an exception while starting is only printed.
     */
    public void startImport() {
        try {
            new ImportTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateActivityState() {
        // For example, with bookmarks off and history on, Next is enabled only when the second
        // source is offered.
        mActivity.setNextEnabled(mImportBookmarks || (mIsEnabled && mImportHistory));
    }

    /**
     * Runs on ImportTask's worker thread. Returns 0 for a null uri, for a query that throws
     * (leaving cursor null) and for an empty result. It queries rows with bookmark = 1 using the
     * history projection, skips each URL that getBookmarkUriByUrl already finds, and counts each
     * non-null result from addBookmark.
     */
    int importEntries(Uri uri) {
        int importCount = 0;
        if (uri == null) {
            return importCount;
        }

        ContentResolver cr = mActivity.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = cr.query(uri, Browser.HISTORY_PROJECTION,
                    "bookmark = 1", null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (cursor != null && cursor.moveToFirst()) {
            int size = cursor.getCount();
            if (size != 0) {
                // Walks the rows by count, not by the result of moveToNext; moveToFirst above has
                // already placed the cursor on the first row.
                for (int index = 0; index < size; index++) {
                    String title = cursor.getString(Browser.HISTORY_PROJECTION_TITLE_INDEX);
                    String url = cursor.getString(Browser.HISTORY_PROJECTION_URL_INDEX);

                    Uri existedUri = BookmarkManager.getBookmarkUriByUrl(cr, url);
                    if (null != existedUri) {
                        Logger.info("import", "url exists, skip, url=" + url + ", uri=" + existedUri);
                    } else {
                        Uri res = BookmarkManager.addBookmark(mActivity, cr, url, title,
                                null, false, 0, false);
                        if (res != null) {
                            importCount++;
                        }
                    }

                    cursor.moveToNext();
                }
            }
        }
        // Closed after the loop on every path where the query returned a cursor, including an
        // empty one.
        if (cursor != null) {
            cursor.close();
        }

        return importCount;
    }
}
