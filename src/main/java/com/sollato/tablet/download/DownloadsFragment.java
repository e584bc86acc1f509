/*
 * Shows the download list as a two-group expandable list fed by a cursor loader, and turns clicks
 * and context-menu choices into updates on rows under DownloadContract.CONTENT_URI. Loader 0 is
 * started in onActivityCreated and destroyed in onDestroyView; each result is swapped into
 * DownloadAdapter, and the first result decides which group opens. A child click branches on the
 * row's control and status columns to resume, open, retry or pause it; the context menu offers
 * rename, open folder and delete. Dialogs are built as DialogParams, given listener objects that
 * receive this fragment, and queued on the host page; delete choices wait in selectedIds and
 * deleteWithFile until doClearDownloads hands them to a background task.
 */
package com.sollato.tablet.download;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.InputType;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollato.tablet.BrowserActivity;
import com.sollato.tablet.R;
import com.sollato.tablet.StatsReporter;
import com.sollato.tablet.browser.BrowserSettings;
import com.sollato.tablet.theme.BoatTheme;
import com.sollato.tablet.theme.ThemeManager;
import com.sollato.tablet.util.BrowserUtils;
import com.sollato.tablet.util.Logger;
import com.sollato.tablet.widget.DialogParams;
import com.solo.adsdk.AdsManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Must be hosted by a DownloadPage activity: onCreate casts getActivity() to it, and it then
 * serves as the context, dialog queue, toast source and page switcher for everything here.
 */
public class DownloadsFragment extends Fragment implements
        LoaderManager.LoaderCallbacks<Cursor>,
        View.OnClickListener,
        ExpandableListView.OnChildClickListener {
    /**
     * The click and context-menu handlers read child cursors by position in this order: 1 path, 2
     * title, 3 status, 6 mimetype, 7 control, 10 byte_range. Reordering this array would shift
     * those reads.
     */
    static final String[] PROJECTION =
        new String[] { "_id", "_data", "title",
            "status", "current_bytes",
            "total_bytes", "mimetype",
            "control", "lastmod",
            "download_speed", "byte_range" };

    private ExpandableListView listView;
    /**
     * True from attach until the first load result is handled, so that only the first result picks
     * the expanded group; later results change it only in the one case handled in onLoadFinished.
     */
    private boolean initialLoadPending;
    DownloadAdapter adapter;
    DownloadPage downloadPage;
    /**
     * Row ids the next clear dialog acts on. It is refilled each time a clear dialog is prepared
     * and read by doClearDownloads.
     */
    private ArrayList<Long> selectedIds = new ArrayList<Long>();
    /**
     * Whether clearing also removes the files. Each clear dialog sets it before showing: false for
     * the checkbox form (the user may toggle it), true for the plain form.
     */
    boolean deleteWithFile;

    @Override
    public void onAttach(Activity activity) {
        Logger.d("downloadfragment", "DownloadsFragment.onAttach");
        super.onAttach(activity);

        // Reset on each attach so that a re-attached fragment again chooses the expanded group
        // from its first result.
        initialLoadPending = true;
    }

    @Override
    public void onCreate(Bundle bundle) {
        Logger.d("downloadfragment", "DownloadsFragment.onCreate");
        super.onCreate(bundle);
        // Fails with ClassCastException if the host activity is not a DownloadPage.
        downloadPage = (DownloadPage) getActivity();
        downloadPage.setFirstFragmentTag(getTag());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.d("downloadfragment", "DownloadsFragment.onCreateView");
        // The list is created in code with no layout, so the view returned here is the list
        // itself.
        listView = new ExpandableListView(downloadPage);
        return listView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Logger.d("downloadfragment", "DownloadsFragment.onViewCreated");
        super.onViewCreated(view, savedInstanceState);

        listView.setOnChildClickListener(this);
        // Registering the fragment as the context-menu listener routes long presses to
        // onCreateContextMenu and then onContextItemSelected.
        listView.setOnCreateContextMenuListener(this);

        adapter = new DownloadAdapter(downloadPage);
        adapter.setClickListener(this);
        listView.setAdapter(adapter);

        // Applies the current theme now, because the list did not exist when earlier theme changes
        // were delivered.
        onThemeChanged(ThemeManager.getInstance().getCurrentTheme());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Logger.d("downloadfragment", "DownloadsFragment.onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated, so the adapter exists before the first result can arrive.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onDestroyView() {
        Logger.d("downloadfragment", "DownloadsFragment.onDestroyView");
        super.onDestroyView();

        listView.setOnChildClickListener(null);
        listView.setOnCreateContextMenuListener(null);

        // Detaching the adapter and dropping the cursor releases the old view tree; onLoadFinished
        // checks both fields for null because results can still come in while no view exists.
        listView.setAdapter((DownloadAdapter) null);
        listView = null;

        adapter.swapCursor((Cursor) null);
        adapter = null;

        // Destroying the loader here pairs with initLoader in onActivityCreated, so a recreated
        // view starts a fresh load.
        getLoaderManager().destroyLoader(0);
    }

    @Override
    public void onDestroy() {
        Logger.d("downloadfragment", "DownloadsFragment.onDestroy");
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        Logger.d("downloadfragment", "DownloadsFragment.onDetach");
        super.onDetach();
        // Cleared so that a result delivered after detaching is not taken as the first one.
        initialLoadPending = false;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Logger.d("downloadfragment", "DownloadsFragment.onCreateLoader");
        Loader<Cursor> loader = null;

        switch (id) {
        case 0:
            // Only id 0 is known; any other id returns null.
            loader = new DownloadCursorLoader(downloadPage);
            break;
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        Logger.d("downloadfragment", "DownloadsFragment.onLoadFinished, cursor=" + cursor);

        switch (loader.getId()) {
        case 0:
            if (null != adapter && null != listView) {
                // Both values are captured before the swap so that they describe the previous
                // result and can be compared with the new one.
                boolean hasActive = adapter.hasActiveDownloads();
                // True when group 1 is currently collapsed.
                boolean noticeExpanded = !listView.isGroupExpanded(1);

                adapter.swapCursor(cursor);

                if (initialLoadPending) {
                    initialLoadPending = false;

                    // First result: open group 0 if something is still downloading, else group 1
                    // if something has finished; with neither, expansion is left unchanged.
                    if (adapter.hasActiveDownloads()) {
                        setGroupExpanded(listView, true);
                    } else if (adapter.hasFinishedDownloads()) {
                        setGroupExpanded(listView, false);
                    }
                } else {
                    // Example: the previous result had one active download, the new one has none
                    // but does have finished rows, and group 1 was collapsed, so group 0 closes
                    // and group 1 opens. If the user had already opened group 1, nothing changes.
                    boolean hasActive2 = adapter.hasActiveDownloads();
                    boolean hasFinished = adapter.hasFinishedDownloads();

                    // the last active download just finished: switch to the finished group
                    if (!hasActive2 && hasActive && hasFinished && noticeExpanded){
                        setGroupExpanded(listView, false);
                    }
                }
            }
            // Called for every result of loader 0, even when the adapter or list is gone.
            downloadPage.refreshCurrentFragment();
            break;
        default:
            break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        Logger.d("downloadfragment", "DownloadsFragment.onLoaderReset");
        switch (loader.getId()) {
        case 0:
            if (null != adapter) {
                // Dropping the cursor keeps the adapter from reading a cursor the loader is about
                // to close.
                adapter.swapCursor((Cursor) null);
            }
            break;
        default:
            break;
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView view, View v, int groupPosition, int childPosition, long id) {
        Logger.d("downloadfragment", "onChildClick, group=" + groupPosition + ", child=" + childPosition + ", id=" + id);
        if (null != adapter) {
            // Children that are not download rows are consumed with no action.
            if (!adapter.isDownloadChild(groupPosition, childPosition)) {
                Logger.d("downloadfragment", "child is not a download task, skip");
                return true;
            }

            Cursor cursor = (Cursor) adapter.getChild(groupPosition, childPosition);
            if (null == cursor) {
                Logger.w("downloadfragment", "child clicked, cursor is null, skip");
                return true;
            }

            final int status = cursor.getInt(3);
            final int control = cursor.getInt(7);
            final String title = cursor.getString(2);
            final String fullFileName = cursor.getString(1);

            // Control is checked before status, so a row whose control counts as preparing is
            // resumed whatever its status. Only rows that are neither successful nor failed fall
            // through to the pause path.
            if (DownloadContract.isPreparingStatus(control)) {
                resumeDownload(id, control, status, cursor.getString(1));
            } else if (DownloadContract.isSuccessStatus(status)) {
                // Updates the row's visibility before opening the file; both calls check the
                // status themselves.
                makeDownloadVisible(id, status);
                openDownload(status, cursor.getString(1), cursor.getString(6));
            } else if (DownloadContract.isErrorStatus(status)) {
                showRetryDialog(id, status, title, fullFileName);
            } else {
                final int byteRange = cursor.getInt(10);
                confirmPauseDownload(id, control, byteRange);
            }
        }

        return true;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;
        int groupPosition = ExpandableListView.getPackedPositionGroup(info.packedPosition);
        int childPosition = ExpandableListView.getPackedPositionChild(info.packedPosition);

        // A child position of -1 means a group header was long-pressed, so no download menu is
        // built.
        if (-1 == childPosition) {
            super.onCreateContextMenu(menu, v, menuInfo);
            return;
        }

        Logger.d("downloadfragment", "create context menu, group=" + groupPosition + ", child=" + childPosition);
        ExpandableListView listView = (ExpandableListView) v;
        DownloadAdapter adapter = (DownloadAdapter) listView.getExpandableListAdapter();

        if (!adapter.isDownloadChild(groupPosition, childPosition)) {
            super.onCreateContextMenu(menu, v, menuInfo);
            return;
        }

        Cursor cursor = (Cursor) adapter.getChild(groupPosition, childPosition);
        if (null == cursor) {
            super.onCreateContextMenu(menu, v, menuInfo);
            return;
        }

        downloadPage.getMenuInflater().inflate(R.menu.context_menu_download, menu);

        final int status = cursor.getInt(3);
        final int control = cursor.getInt(7);

        // Only successful rows show the open group; the preparing, error and other branches all
        // hide it.
        if (DownloadContract.isPreparingStatus(control)) {
            menu.setGroupVisible(R.id.context_open, false);
        } else if (DownloadContract.isSuccessStatus(status)) {
            menu.setGroupVisible(R.id.context_open, true);
        } else if (DownloadContract.isErrorStatus(status)) {
            menu.setGroupVisible(R.id.context_open, false);
        } else {
            menu.setGroupVisible(R.id.context_open, false);
        }

        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The page offers every context item to both tabs; the file manager's list is not ours.
        if (!(item.getMenuInfo() instanceof ExpandableListView.ExpandableListContextMenuInfo)) {
            return false;
        }
        ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) item.getMenuInfo();
        int groupPosition = ExpandableListView.getPackedPositionGroup(info.packedPosition);
        int childPosition = ExpandableListView.getPackedPositionChild(info.packedPosition);

        Logger.d("downloadfragment", "oncontext item clicked group=" + groupPosition + ", child=" + childPosition);
        // Returns true here, unlike the check above, because the item belongs to this list even
        // when it cannot be acted on.
        if (-1 == childPosition || null == adapter || !adapter.isDownloadChild(groupPosition, childPosition)) {
            return true;
        }

        Cursor cursor = (Cursor) adapter.getChild(groupPosition, childPosition);
        if (null == cursor) {
            return true;
        }

        final int status = cursor.getInt(3);
        // The row id comes from the context-menu info rather than from the cursor.
        final long id = info.id;
        final String title = cursor.getString(2);
        final String fullFileName = cursor.getString(1);

        switch (item.getItemId()) {
        case R.id.context_rename:
            showRenameDialog(id, status, fullFileName);
            break;
        case R.id.context_open_folder:
            openFolder(id, fullFileName);
            break;
        case R.id.context_delete:
            showDeleteSingleDialog(id, status, title);
            break;
        default:
            break;
        }

        return true;
    }

    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            // Tracking starts only on the first press, not on repeats, so that handleKeyUp can
            // tell a full back press from a key-up with no tracked press.
            if (event.getRepeatCount() == 0) {
                event.startTracking();
            }
            handled = true;
            break;
        default:
            break;
        }

        return handled;
    }

    public boolean handleKeyUp(int keyCode, KeyEvent event) {
        boolean handled = false;
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            // The page finishes only on a tracked key-up that was not cancelled. Back is reported
            // as handled in every case so the page does not run its own back handling.
            if (event.isTracking() && !event.isCanceled()) {
                finishActivity();
            }
            handled = true;
            break;
        default:
            break;
        }

        return handled;
    }

    private void finishActivity() {
        downloadPage.finish();
    }
    
    public void onThemeChanged(BoatTheme theme) {
        applyTheme(theme);
    }

    private void applyTheme(BoatTheme theme) {
        // The list is null before onViewCreated and after onDestroyView, so a theme change then
        // only reaches the adapter, if there is one.
        if (null != listView) {
            listView.setBackgroundDrawable(theme.getDrawable(R.drawable.panel_background));
            listView.setDivider(ThemeManager.applyTileMode(theme.getDrawable(R.drawable.divider_horizontal)));
            listView.setChildDivider(ThemeManager.applyTileMode(theme.getDrawable(R.drawable.divider_horizontal)));
            listView.setSelector(theme.getDrawable(R.drawable.list_pressed_holo));
            // Any failure while fetching the transparent color from the theme is printed and
            // skipped, and the rest of the styling still runs.
            try {
                listView.setCacheColorHint(theme.getColor(R.color.transparent));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            listView.setGroupIndicator(theme.getDrawable(R.drawable.ic_expand));
            int padLeft = downloadPage.getResources().getDimensionPixelSize(R.dimen.group_indicator_padding_left);
            // Places the expand indicator between the left edge and the dimension
            // group_indicator_padding_left.
            listView.setIndicatorBounds(0, padLeft);
        }

        if (null != adapter) {
            adapter.applyTheme(theme);
            // The adapter's rows are redrawn so that they pick up the theme just applied.
            adapter.notifyDataSetChanged();
        }
    }

    public void updateDialogButtons(TextView left, TextView right) {
        ThemeManager themeMgr = ThemeManager.getInstance();

        left.setText(R.string.cancel_downloads);
        left.setCompoundDrawablesWithIntrinsicBounds(null, themeMgr.getDrawable(R.drawable.ic_cancel_large), null, null);

        right.setText(R.string.clear_all);
        right.setCompoundDrawablesWithIntrinsicBounds(null, themeMgr.getDrawable(R.drawable.ic_clear_large), null, null);

        // The clear-all button is usable only when the adapter reports finished downloads; with no
        // adapter it is disabled.
        if (null != adapter && adapter.hasFinishedDownloads()) {
            right.setEnabled(true);
        } else {
            right.setEnabled(false);
        }
    }

    /**
     * Keeps exactly one of the two groups open. onLoadFinished passes true when active downloads
     * exist and false to show finished ones.
     */
    private void setGroupExpanded(ExpandableListView listView, boolean expand) {
        if (expand) {
            listView.expandGroup(0);
            listView.collapseGroup(1);
        } else {
            listView.collapseGroup(0);
            listView.expandGroup(1);
        }
    }

    private void makeDownloadVisible(long id, int status) {
        // Only completed statuses are updated; any other status returns with no write.
        if (!DownloadContract.isCompletedStatus(status)) {
            Logger.d("downloadfragment", "status is not completed, status=" + status);
            return;
        }

        ContentValues values = new ContentValues();
        // Writes 0 to this row's visibility column. A failed update is printed and not reported to
        // the user.
        values.put("visibility", 0);
        Uri detailsUri = ContentUris.withAppendedId(DownloadContract.CONTENT_URI, id);
        try {
            downloadPage.getContentResolver().update(detailsUri, values, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void openDownload(int status, String filename, String mimetype) {
        // Only HTTP-success statuses are opened; any other status is logged and ignored.
        if (!DownloadContract.isHttpSuccessStatus(status)) {
            Logger.w("downloadfragment", "cannot open current download, status error, status="+status);
            return;
        }

        if (null == mimetype) {
            // A null type becomes empty so that setDataAndType receives a string.
            mimetype = "";
        }

        // A stored value with a scheme, such as a content URI, is used as it is. A bare path such
        // as /sdcard/Download/a.pdf has no scheme and is wrapped as a file URI.
        Uri contentUri = Uri.parse(filename);
        if (contentUri.getScheme() == null) {
            contentUri = Uri.fromFile(new File(filename));
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(contentUri, mimetype);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // These four HTML and text types are routed to this app's own BrowserActivity through an
        // explicit class; every other type goes to whatever activity the system resolves for the
        // data and type.
        if ("text/html".equals(mimetype) 
                || "text/plain".equals(mimetype)
                || "application/xhtml+xml".equals(mimetype)
                || "application/vnd.wap.xhtml+xml".equals(mimetype)) {
            intent.setClass(downloadPage, BrowserActivity.class);
        } 
             
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            // No matching activity is reported with a dialog; other failures are only logged.
            downloadPage.queueAlertDialog(createOpenFailedDialog());
        } catch (Exception ex) {
            Logger.e("downloadfragment", "open current download failed", ex);
        }
    }

    private DialogParams createOpenFailedDialog() {
        DialogParams params = new DialogParams();
        Resources res = downloadPage.getResources();
        
        params.title = res.getString(R.string.download_no_application_title);
        params.icon = res.getDrawable(R.drawable.ic_error_large);
        params.listMessage = res.getString(R.string.download_no_application_msg);
        // The message field carries the button label text, which matches how the other dialogs
        // here fill it.
        params.message = res.getString(R.string.ok);
        params.positiveButtonTextId = 1;
        return params;
    }

    private void confirmPauseDownload(long id, int control, int byteRange) {
        // Only rows whose byte_range column is 1 get a confirmation dialog first; any other value
        // pauses at once.
        if (1 == byteRange) {
            DialogParams params = new DialogParams();
            Resources resources = downloadPage.getResources();
            params.icon = resources.getDrawable(R.drawable.ic_attention_large);
            params.title = resources.getString(R.string.button_pause_download);
            params.listMessage = resources.getString(R.string.msg_confirm_pause);
            params.message = resources.getString(R.string.button_pause_download);
            params.positiveButtonTextId = 1;
            params.neutralButtonText = resources.getString(R.string.cancel);
            params.neutralButtonTextId = 1;
            // The listener receives the fragment together with the row id and control value.
            params.buttonClickListener = new PauseConfirmListener(this, id, control);
            downloadPage.queueAlertDialog(params);
        } else {
            pauseDownload(id, control);
        }
    }

    void pauseDownload(long id, int control) {
        // A row whose control already counts as preparing is the resume case and is not paused
        // again.
        if (DownloadContract.isPreparingStatus(control)) {
            Logger.w("downloadfragment", "cannot pause downloda, control error, control="+control);
            return;
        }

        final String[] projection = new String[] { 
                "total_bytes", 
                "current_bytes",
                "status" };
        Uri detailsUri = ContentUris.withAppendedId(DownloadContract.CONTENT_URI, id);
        Cursor cursor = null;
        try {
            cursor = downloadPage.getContentResolver().query(detailsUri, projection, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // The row is read before writing so that a download already completed is never
                // marked paused.
                final int status = cursor.getInt(2);

                if (DownloadContract.isCompletedStatus(status)) {
                    cursor.close();
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (cursor != null) {
                cursor.close();
            }
            return;
        }

        ContentValues values = new ContentValues();
        // Writing 1 to control pauses the row; this is also one of the control values
        // resumeDownload treats specially.
        values.put("control", 1);
        try {
            downloadPage.getContentResolver().update(detailsUri, values, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        if (cursor != null) {
            cursor.close();
        }

        try {
            // The row is read again after the pause. The download may have received all its bytes
            // meanwhile, and would otherwise stay paused though complete.
            cursor = downloadPage.getContentResolver().query(detailsUri, projection, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                final int currentBytes = cursor.getInt(1);
                final int totalBytes = cursor.getInt(0);

                // Example: total 1000 and current 1000 resets control to 0 and status to 200.
                // Current 0 with total 0 is left paused, because current must be positive.
                if (currentBytes > 0 && currentBytes == totalBytes) {
                    Logger.d("downloadfragment", "reset status from pause to complete");
                    ContentValues values2 = new ContentValues();
                    values2.put("control", 0);
                    values2.put("status", 200);
                    downloadPage.getContentResolver().update(detailsUri, values2, null, null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (cursor != null) {
            cursor.close();
        }
    }

    private void resumeDownload(long id, int control, int status, String title) {
        // Only a row whose control counts as preparing is resumed; anything else is logged and
        // ignored.
        if (!DownloadContract.isPreparingStatus(control)) {
            Logger.w("downloadfragment", "cannot resume download, control error, control="+control);
            return;
        }

        Uri detailsUri = ContentUris.withAppendedId(DownloadContract.CONTENT_URI, id);
        ContentValues values = new ContentValues();
        values.put("control", 0);

        // An error status or a control of 1 also sets status 190 along with control 0. Otherwise
        // only control and the failure count change.
        if (DownloadContract.isErrorStatus(status)) {
            values.put("status", 190);
            values.put("numfailed", 0);
        } else if (1 == control) {
            values.put("status", 190);
            values.put("numfailed", 0);
        }

        values.put("numfailed", 0);
        try {
            downloadPage.getContentResolver().update(detailsUri, values, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        } 
    }

    private void showRetryDialog(long id, int status, String title, String fullFileName) {
        // Only failed rows get a retry dialog; any other status is logged and skipped.
        if (!DownloadContract.isErrorStatus(status)) {
            Logger.d("downloadfragment", "skip retry download, status error, status="+status);
            return;
        }

        DialogParams params = new DialogParams();
        Resources resources = downloadPage.getResources();
        params.title = resources.getString(R.string.alert_retry_download);
        params.icon = resources.getDrawable(R.drawable.ic_alert_large);

        // An empty title is replaced with the default name string so that the message never shows
        // a blank name.
        if (TextUtils.isEmpty(title)) {
            title = downloadPage.getString(R.string.download_unsuccessfully_default_name);
        }
        params.listMessage = resources.getString(R.string.msg_retry_download, title);

        params.message = resources.getString(R.string.alert_retry_download);
        params.positiveButtonTextId = 1;
        params.neutralButtonText = resources.getString(R.string.cancel);
        params.neutralButtonTextId = 1;
        // The listener receives the row id and status; doRetryDownload checks that status again
        // before writing.
        params.buttonClickListener = new RetryConfirmListener(this, id, status);
        downloadPage.queueAlertDialog(params);
    }

    final void doRetryDownload(long id, int status) {
        // The status passed in is checked again here because the dialog may be confirmed some time
        // after it was built.
        if (!DownloadContract.isErrorStatus(status)) {
            Logger.d("downloadfragment", "doRetryDownload, skip, status error, status="+status);
            return;
        }

        Uri detailsUri = ContentUris.withAppendedId(DownloadContract.CONTENT_URI, id);

        ContentValues values = new ContentValues();
        // Writes the same control, status and failure count that resumeDownload writes for a
        // failed row.
        values.put("control", 0);
        values.put("status", 190);
        values.put("numfailed", 0);

        try {
            downloadPage.getContentResolver().update(detailsUri, values, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        } 
    }

    private void showRenameDialog(long id, int status, String fullFileName) {
        // Only successful downloads can be renamed; an empty path or a path that is missing or not
        // a regular file stops before any dialog is built.
        if (!DownloadContract.isHttpSuccessStatus(status)) {
            Logger.d("downloadfragment", "skip rename, invalid status=" + status);
            return;
        }

        if (TextUtils.isEmpty(fullFileName)) {
            Logger.w("downloadfragment", "locate file failed, path=" + fullFileName);
            return;
        }
        
        File srcFile = new File(fullFileName);
        if (!srcFile.exists() || !srcFile.isFile()) {
            Logger.w("downloadfragment", "invalid source file");
            // Only the missing-file case tells the user; the earlier returns just log.
            downloadPage.showToast(R.string.msg_file_missing);
            return;
        }

        // The path is split into its directory and file name so that the dialog edits only the
        // name.
        DialogParams params = createRenameDialog(id, srcFile.getParent(), srcFile.getName());
        downloadPage.queueAlertDialog(params);
    }

    private DialogParams createRenameDialog(long id, String fileDir, final String srcFileName) {
        DialogParams params = new DialogParams();
        Resources resources = downloadPage.getResources();
        params.title = resources.getString(R.string.rename_download_title);
        params.icon = resources.getDrawable(R.drawable.ic_alert_large);

        // Inflated with no parent because the dialog that receives it as customView supplies the
        // container.
        EditText edit = (EditText) LayoutInflater.from(downloadPage).inflate(R.layout.download_dialog_edittext, null);
        edit.setText(srcFileName);
        edit.setMaxLines(3);
        edit.setTextColor(resources.getColor(R.color.dialog_text));
        // The no-suggestions flag is added only where BrowserUtils reports SDK 11 or later; older
        // platforms keep the inflated input type.
        if (BrowserUtils.isSdkAtLeast11()) {
            edit.setInputType(edit.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        }
        // The whole current name is selected on focus, so typing replaces it.
        edit.setSelectAllOnFocus(true);
        edit.setOnFocusChangeListener(new RenameFocusListener(this));

        params.customView = edit;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.showListener = new RenameShowListener(this, edit);
        params.message = resources.getString(R.string.alert_rename_download);
        params.positiveButtonTextId = 1;
        // The confirm listener receives the edit field, the original name, the directory and the
        // row id.
        params.positiveClickListener = new RenameConfirmListener(this, edit, srcFileName, fileDir, id);
        params.neutralButtonText = resources.getString(R.string.cancel);
        params.neutralButtonTextId = 1;
        params.neutralClickListener = new RenameCancelListener(this);

        return params;
    }

    private void showDialog(DialogParams params) {
        downloadPage.queueAlertDialog(params);
    }

    final void startOpenTask(long id, String filename, String title, String mimetype) {
        OpenDownloadTask task = new OpenDownloadTask(this);
        // On SDK 14 and later the thread-pool executor lets this task run alongside others;
        // otherwise the platform's plain execute() is used.
        if (BrowserUtils.isSdkAtLeast14()) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, id, filename, title, mimetype);
        } else {
            task.execute(id, filename, title, mimetype);
        }
    }

    private void openFolder(long id, String fullFileName) {
        if (TextUtils.isEmpty(fullFileName)) {
            Logger.w("downloadfragment", "full file name is empty");
            return;
        }

        File file = new File(fullFileName);
        File parentFile = file.getParentFile();

        // Nothing happens unless the parent exists and is a directory. Its absolute path is passed
        // as the single argument when switching to page 1.
        if (null != parentFile && parentFile.exists() && parentFile.isDirectory()) {
            String parentPath = parentFile.getAbsolutePath();
            Logger.d("downloadfragment", "open folder, path=" + parentPath);

            downloadPage.switchPage(1, true, new Object[] { parentPath });
        }
    }

    public void showClearAllDialog() {
        // Cleared first, so with no adapter the dialog acts on an empty id list; with an adapter
        // the list is replaced by the adapter's ids.
        selectedIds.clear();

        if (null != adapter) {
            selectedIds = adapter.getAllDownloadIds();
        }

        showClearDialog(downloadPage.getString(R.string.msg_clear_all_download), true);
    }

    private void showDeleteSingleDialog(long id, int status, String title) {
        selectedIds.clear();
        // A single delete always acts on just this row id.
        selectedIds.add(id);

        Resources resources = getResources();
        if (TextUtils.isEmpty(title)) {
            title = resources.getString(R.string.download_unsuccessfully_default_name);
        }
        // Successful downloads get the checkbox form of the dialog; any other status gets the
        // plain form, which always removes the file.
        if (DownloadContract.isHttpSuccessStatus(status)) {
            showClearDialog(resources.getString(R.string.msg_clear_single_download, title), true);
        } else {
            showClearDialog(resources.getString(R.string.msg_clear_failed_download, title), false);
        }
    }

    private void showClearDialog(CharSequence title, boolean multiSelect) {
        Logger.d("downloadfragment", "showClearDialog, title=" + title.toString());
        Resources resources = getResources();
        DialogParams params = new DialogParams();

        params.icon = resources.getDrawable(R.drawable.ic_alert_large);
        params.title = resources.getString(R.string.clear_downloads_title);

        // The checkbox form resets deleteWithFile to false each time it is shown, so a choice made
        // in an earlier dialog never carries over.
        if (multiSelect) {
            View contentView = 
                LayoutInflater.from(downloadPage).inflate(R.layout.download_clear_checkview, null, false);
            TextView tv = (TextView) contentView.findViewById(R.id.lbl_msg);
            ImageView iv = (ImageView) contentView.findViewById(R.id.cb_check);
            CheckClickListener listener = new CheckClickListener(this);
            iv.setOnClickListener(listener);
            ((View) iv.getParent()).setOnClickListener(listener);
            tv.setText(title);

            deleteWithFile = false;
            updateCheckIcon(iv, deleteWithFile);

            params.customView = contentView;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;

            params.message = resources.getString(R.string.clear_downloads_title);
            params.positiveButtonTextId = 1;
            params.neutralButtonTextId = 1;
            params.buttonClickListener = new ClearConfirmListener(this);
        } else {
            // The plain form has no checkbox and sets deleteWithFile to true before the dialog is
            // queued.
            deleteWithFile = true;
            params.listMessage = title;

            params.message = resources.getString(R.string.clear_downloads_title);
            params.positiveButtonTextId = 1;
            params.buttonClickListener = new ClearConfirmListener(this);
        }

        params.neutralButtonText = resources.getString(R.string.cancel);
        params.neutralButtonTextId = 1;
        downloadPage.queueAlertDialog(params);
    }

    void updateCheckIcon(View view, boolean withFile) {
        ImageView iv = null;
        // Accepts either the checkbox icon itself or a view that contains it; if neither yields
        // the icon, nothing changes.
        if (R.id.cb_check == view.getId()) {
            iv = (ImageView) view;
        } else {
            iv = (ImageView) view.findViewById(R.id.cb_check);
        }

        if (null != iv) {
            if (withFile) {
                iv.setImageResource(R.drawable.ic_checkbox_checked);
            } else {
                iv.setImageResource(R.drawable.ic_checkbox_unchecked);
            }
        }
    }

    /**
     * Reads selectedIds and deleteWithFile as the last clear dialog left them, so it must follow
     * showClearAllDialog or showDeleteSingleDialog.
     */
    final void doClearDownloads() {
        Logger.d("downloadfragment", "doClearDownloads, mDeleteWithFile=" + deleteWithFile);
        Logger.d("downloadfragment", "doClearDownloads, mDeleteIds=" + selectedIds);
        if (BrowserUtils.isSdkAtLeast11()) {
            // On SDK 11 and later the thread-pool executor runs the task alongside other tasks
            // instead of on the default serial executor.
            new ClearDownloadsTask(this, selectedIds, deleteWithFile).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        } else {
            new ClearDownloadsTask(this, selectedIds, deleteWithFile).execute(new Void[0]);
        }
    }

    @Override
    public void onClick(View v) { 
        // Handles clicks passed on by the adapter: it records a stats event tagged from=download,
        // then asks the ads manager for placement "725".
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("from", "download");
        StatsReporter.trackEvent(downloadPage, "solo_click", map);

        try {
            // A failure in the ads call is printed so that the settings update and redraw below
            // still run.
            AdsManager.getInstance().shuffleAds("725");
        } catch (Exception e) {
            e.printStackTrace();
        }

        BrowserSettings.getInstance().markSoloAdsShown(downloadPage);
        
        // Redraws the adapter's rows after marking the ads shown.
        if (null != adapter) {
            adapter.notifyDataSetChanged(); 
        }  
    }
}
