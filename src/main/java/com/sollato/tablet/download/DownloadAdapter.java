/*
 * Shows the download cursor as an expandable list. swapCursor walks the cursor once and files each
 * row's position under the active or the finished group by its status. Every later lookup maps a
 * group and child index to a cursor position through those lists and moves the one shared cursor
 * there, so the cursor sits wherever the last call left it. Child views read columns by index: 0
 * id, 1 path, 2 title, 3 status, 4 current bytes, 5 total bytes, 6 MIME type, and 7 the value
 * passed to statusText as control. The position lists change only in swapCursor, so group counts
 * hold until the next swap.
 */
package com.sollato.tablet.download;

import android.database.Cursor;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sollato.tablet.R;
import com.sollato.tablet.browser.Browser;
import com.sollato.tablet.browser.BrowserSettings;
import com.sollato.tablet.theme.BoatTheme;
import com.sollato.tablet.util.IconResolver;

import java.io.File;
import java.util.ArrayList;

/**
 * Two groups over the download cursor: 0 holds the downloads not yet completed, 1 the completed
 * ones (success or error). Unless remove-ads is owned, group 1 ends with the app-center row,
 * which is no download and sends its clicks to the click listener.
 */
public class DownloadAdapter extends BaseExpandableListAdapter {
    /**
     * Context used for inflating views, reading strings and formatting sizes.
     */
    private final DownloadPage page;
    private final IconResolver icons;
    /**
     * Only the app-center row receives this listener. Until setClickListener is called it is null,
     * and that row then has no click handler.
     */
    private View.OnClickListener clickListener;
    private Cursor cursor;
    /**
     * Cursor positions of each group's rows.
     */
    private final ArrayList<Integer> activeRows = new ArrayList<Integer>();
    private final ArrayList<Integer> finishedRows = new ArrayList<Integer>();
    /**
     * Starts as the resource color and is replaced by applyTheme. applyTheme does not redraw, so a
     * new color reaches headers and titles only when they are next bound.
     */
    private int textColor;

    public DownloadAdapter(DownloadPage page) {
        this.page = page;
        icons = new IconResolver(page.getResources());
        textColor = page.getResources().getColor(R.color.dialog_text);
    }

    public void setClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    /**
     * The loader owns the cursors, so the old one is not closed here.
     */
    public void swapCursor(Cursor newCursor) {
        cursor = newCursor;
        // Both lists are cleared first, so a null or empty cursor leaves both download groups
        // empty; the app-center row can still appear in group 1.
        activeRows.clear();
        finishedRows.clear();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                // A row whose status DownloadContract counts as completed goes to group 1, and any
                // other row goes to group 0.
                if (DownloadContract.isCompletedStatus(cursor.getInt(3))) {
                    finishedRows.add(cursor.getPosition());
                } else {
                    activeRows.add(cursor.getPosition());
                }
            } while (cursor.moveToNext());
        }
        // Makes the list ask again for the counts and views built from the new position lists.
        notifyDataSetChanged();
    }

    public boolean hasActiveDownloads() {
        return !activeRows.isEmpty();
    }

    public boolean hasFinishedDownloads() {
        return !finishedRows.isEmpty();
    }

    public ArrayList<Long> getAllDownloadIds() {
        ArrayList<Long> ids = new ArrayList<Long>();
        // Walks every row, whatever its group, and leaves the shared cursor moved past the end.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                ids.add(cursor.getLong(0));
            } while (cursor.moveToNext());
        }
        return ids;
    }

    public void applyTheme(BoatTheme theme) {
        textColor = theme.getColor(R.color.dialog_text);
    }

    private ArrayList<Integer> rows(int groupPosition) {
        // Any group other than 0 maps to the finished rows.
        return groupPosition == 0 ? activeRows : finishedRows;
    }

    private boolean hasSoloRow(int groupPosition) {
        // Checked on every call, so once the remove-ads product is owned the row drops out at the
        // next count or bind.
        return groupPosition == 1 && !Browser.isProductOwned(Browser.removeAdsProduct);
    }

    public boolean isDownloadChild(int groupPosition, int childPosition) {
        // With 3 finished rows and no remove-ads product, children 0 to 2 of group 1 are downloads
        // and child 3 is the app-center row.
        return childPosition >= 0 && childPosition < rows(groupPosition).size();
    }

    @Override
    public int getGroupCount() {
        return 2;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // For that same case the count is 3 + 1 = 4, while group 0 never gets the extra row.
        return rows(groupPosition).size() + (hasSoloRow(groupPosition) ? 1 : 0);
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupPosition;
    }

    /**
     * Returns the cursor moved to the row, or null for the app-center row.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        if (cursor == null || !isDownloadChild(groupPosition, childPosition)) {
            return null;
        }
        // Returns the shared cursor itself, so callers must read the columns they need before
        // anything else moves it.
        return cursor.moveToPosition(rows(groupPosition).get(childPosition)) ? cursor : null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * The download's _id, which the fragment uses for its provider updates.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        Cursor c = (Cursor) getChild(groupPosition, childPosition);
        // The app-center row, or a position the cursor cannot reach, gives -1.
        return c == null ? -1 : c.getLong(0);
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public int getChildTypeCount() {
        // Two view types keep a recycled app-center view from being handed to a download row, and
        // the other way round.
        return 2;
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        return isDownloadChild(groupPosition, childPosition) ? 0 : 1;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
            ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(page).inflate(R.layout.download_group_header, parent,
                    false);
        }
        TextView title = (TextView) view.findViewById(R.id.download_header_title);
        // The count in brackets covers only download rows, so a group 1 with 3 downloads and the
        // app-center row reads "(3)".
        title.setText(page.getString(groupPosition == 0 ? R.string.downloading
                : R.string.downloaded) + " (" + rows(groupPosition).size() + ")");
        title.setTextColor(textColor);
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {
        Cursor c = (Cursor) getChild(groupPosition, childPosition);
        if (c == null) {
            return getSoloView(convertView, parent);
        }
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(page).inflate(R.layout.download_item, parent, false);
        }

        String path = c.getString(1);
        String title = c.getString(2);
        // With an empty title and the path /sdcard/Download/a.pdf the row shows "a.pdf"; if both
        // are empty, it shows the unknown-title string.
        if (TextUtils.isEmpty(title)) {
            title = TextUtils.isEmpty(path) ? page.getString(R.string.download_unknown_title)
                    : new File(path).getName();
        }
        int status = c.getInt(3);
        long current = c.getLong(4);
        long total = c.getLong(5);

        ((ImageView) view.findViewById(R.id.download_icon)).setImageDrawable(
                icons.getIconForMimeType(c.getString(6)));
        TextView titleView = (TextView) view.findViewById(R.id.download_title);
        titleView.setText(title);
        titleView.setTextColor(textColor);

        ProgressBar bar = (ProgressBar) view.findViewById(R.id.download_progress_bar);
        TextView left = (TextView) view.findViewById(R.id.download_progress_desc_left);
        TextView right = (TextView) view.findViewById(R.id.download_progress_desc_right);
        left.setText(statusText(status, c.getInt(7)));
        if (groupPosition == 0) {
            bar.setVisibility(View.VISIBLE);
            // A total of 0 or less (the provider's default is -1) gives a spinning bar and the
            // unknown-size text.
            bar.setIndeterminate(total <= 0);
            bar.setMax(100);
            // The product is computed in long before the cast, so large files do not overflow; for
            // example 512 of 2048 bytes gives 25.
            bar.setProgress(total > 0 ? (int) (current * 100 / total) : 0);
            right.setText(formatSize(current) + " / " + (total > 0 ? formatSize(total)
                    : page.getString(R.string.download_unknown_size)));
        } else {
            bar.setVisibility(View.GONE);
            // Finished rows show the total size only on success; failed rows leave the right text
            // empty.
            right.setText(DownloadContract.isSuccessStatus(status) ? formatSize(total) : "");
        }
        return view;
    }

    private String formatSize(long bytes) {
        return Formatter.formatFileSize(page, bytes);
    }

    private String statusText(int status, int control) {
        if (DownloadContract.isSuccessStatus(status)) {
            return page.getString(R.string.download_success);
        } else if (DownloadContract.isErrorStatus(status) || status == 198 || status == 199) {
            return page.getString(R.string.download_failed);
        } else if (DownloadContract.isPreparingStatus(control) || status == 193) {
            return page.getString(R.string.paused);
        } else if (status == 192) {
            return page.getString(R.string.downloading);
        }
        return page.getString(R.string.download_pending);
    }

    /**
     * The badge shows while the app center is due again.
     */
    private View getSoloView(View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(page).inflate(R.layout.download_solo_item, parent, false);
        }
        ImageView icon = (ImageView) view.findViewById(R.id.btn_ads);
        // The badge choice is made again on every bind, so it follows the current setting without
        // a cursor swap.
        icon.setImageResource(BrowserSettings.getInstance().isSoloAdsDue(page)
                ? R.drawable.solo_with_badge : R.drawable.solo_without_badge);
        // Set on every bind because a recycled app-center view may have come from an earlier
        // adapter state.
        view.setOnClickListener(clickListener);
        return view;
    }
}
