/*
 * Lists folders starting at the download directory and keeps a stack of visited paths, so the back
 * key steps through earlier folders and finishes the activity once the stack is empty. Each folder
 * is read by loader 0 through loadFolder, and onLoadFinished passes the result to FileListAdapter
 * and updates the path label, the up button and the empty view. The context menu and the
 * new-folder action queue dialogs on the host DownloadPage. Their listeners build FileOperation
 * objects, which runOperation runs as a FileOperationTask. Views and the adapter exist only
 * between onViewCreated and onDestroyView, so callbacks check fileAdapter for null first.
 */
package com.sollato.tablet.download;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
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
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sollato.tablet.BrowserActivity;
import com.sollato.tablet.R;
import com.sollato.tablet.StatsReporter;
import com.sollato.tablet.browser.Browser;
import com.sollato.tablet.browser.BrowserSettings;
import com.sollato.tablet.theme.BoatTheme;
import com.sollato.tablet.theme.ThemeManager;
import com.sollato.tablet.util.BrowserUtils;
import com.sollato.tablet.util.IconResolver;
import com.sollato.tablet.util.Logger;
import com.sollato.tablet.util.MimeTypeUtils;
import com.sollato.tablet.widget.DialogParams;
import com.solo.adsdk.AdsManager;

import java.io.File;
import java.util.HashMap;
import java.util.Stack;

public class FileManagerFragment extends Fragment implements LoaderManager.LoaderCallbacks<FileListResult>,
        View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Cast from getActivity in onCreate, so the host must be a DownloadPage; it is used to queue
     * dialogs, read resources and finish.
     */
    DownloadPage activity;
    ListView fileList;
    /**
     * Set in onViewCreated and cleared in onDestroyView; it is null outside that span, which is
     * why handlers test it before use.
     */
    FileListAdapter fileAdapter;
    private TextView pathView;
    private TextView parentButton;
    private TextView emptyView;
    private MediaMountedReceiver mediaReceiver;
    private IconResolver resourceHelper;
    /**
     * Paths the user has entered, with the current folder on top. onActivityCreated seeds it with
     * the download directory; entering a folder pushes, back pops, and refreshPath can reset it to
     * a single entry.
     */
    Stack<String> pathHistory;

    @Override
    public void onAttach(Activity activity) {
        Logger.debug("filemanagerfragment", "FileManagerFragment.onAttach");
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.debug("filemanagerfragment", "FileManagerFragment.onCreate");
        super.onCreate(savedInstanceState);
        activity = (DownloadPage)getActivity();
        activity.setSecondFragmentTag(getTag());
        resourceHelper = new IconResolver(activity.getResources());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debug("filemanagerfragment", "FileManagerFragment.onCreateView");
        return LayoutInflater.from(activity).inflate(
                R.layout.download_page, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Logger.debug("filemanagerfragment", "FileManagerFragment.onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        pathView = (TextView)view.findViewById(R.id.title2);
        parentButton = (TextView)view.findViewById(R.id.title1);
        parentButton.setText(2131231181);
        parentButton.setOnClickListener(new UpFolderClickListener(this));
        emptyView = (TextView)view.findViewById(R.id.download_empty);
        fileList = (ListView)view.findViewById(R.id.download_history);
        fileList.setOnItemClickListener(this);
        // Long-press on a row inflates cmenu_downloads_file in onCreateContextMenu; the choice is
        // handled in onContextItemSelected.
        fileList.setOnCreateContextMenuListener(this);
        fileAdapter = new FileListAdapter(activity);
        fileList.setAdapter(fileAdapter);

        ImageView solo = (ImageView)view.findViewById(R.id.btn_ads);
        solo.setOnClickListener(this);
        updateMenuIcon(solo);
        // The theme is applied after the list, empty view and adapter exist, because
        // applyThemeToViews skips any of them that are still null.
        applyTheme(ThemeManager.getInstance().getCurrentTheme());

        // Paired with unregisterMediaReceiver in onDestroyView; a second call while a receiver is
        // held does nothing.
        registerMediaReceiver();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Logger.debug("filemanagerfragment", "FileManagerFragment.onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        String initDir = BrowserSettings.getInstance().getDownloadDir();
        // Seeding the history with one entry means a back press in the download directory pops it,
        // leaves the stack empty and finishes the activity.
        pathHistory = new Stack<String>();
        pathHistory.push(initDir);
        loadFolder(initDir);
    }

    @Override
    public void onDestroyView() {
        Logger.debug("filemanagerfragment", "FileManagerFragment.onDestroyView");
        super.onDestroyView();
        // Unregistering here pairs with registration in onViewCreated. Destroying loader 0
        // afterwards keeps a late result from reaching views that are gone.
        unregisterMediaReceiver();
        fileList.setOnItemClickListener(null);
        fileList.setAdapter(null);
        fileList = null;
        fileAdapter = null;
        if (pathHistory != null) {
            pathHistory.clear();
            pathHistory = null;
        }
        getLoaderManager().destroyLoader(0);
    }

    @Override
    public void onDestroy() {
        Logger.debug("filemanagerfragment", "FileManagerFragment.onDestroy");
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        Logger.debug("filemanagerfragment", "FileManagerFragment.onDetach");
        super.onDetach();
    }

    /**
     * The first back press is tracked so that onKeyUp can tell a complete press from a canceled
     * one; repeats are not tracked again. Returns true for back and false for any other key.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                if (event.getRepeatCount() == 0) {
                    event.startTracking();
                }
            }
                break;
            default:
                handled = false;
                break;
        }

        return handled;
    }

    /**
     * Navigates only on the release of a tracked, uncanceled back press, yet still reports back as
     * handled when it does nothing.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled = true;

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (event.isTracking() && !event.isCanceled()) {
                    navigateBack();
                }
                break;
            default:
                handled = false;
                break;
        }

        return handled;
    }

    /**
     * Example: with history [D, D/a], back pops D/a and loads D; a second back pops D, leaves the
     * stack empty and finishes the activity.
     */
    private void navigateBack() {
        // Ignored while a folder loads, so a second press cannot pop another entry before the
        // first folder is shown.
        if (getLoaderManager().hasRunningLoaders()) {
            Logger.warn("filemanagerfragment", "back clicked while loader is running, skip");
            return;
        }

        String sdState = Environment.getExternalStorageState();
        // if sdcard is not ready, just quit the activity
        if (!sdState.equals(Environment.MEDIA_MOUNTED)) {
            Logger.debug("filemanagerfragment", "sdcard is not available, quit activity");
            activity.finish();
            return;
        }

        // if path history is empty, which should not happen, give a warning and quit
        if (pathHistory.isEmpty()) {
            Logger.warn("filemanagerfragment", "error state, folder history should never be empty");
            activity.finish();
            return;
        }

        // remove latest path from history, no matter loading succeeded or not
        pathHistory.pop();
        if (pathHistory.isEmpty()) {
            activity.finish();
        } else {
            loadFolder(pathHistory.peek());
        }
    }

    /**
     * Sets up the host's two bottom buttons for this page. The right button, for creating a
     * folder, is enabled only while external storage is mounted.
     */
    public void setButtonStates(TextView leftBtn, TextView rightBtn) {
        ThemeManager themeManager = ThemeManager.getInstance();

        leftBtn.setText(R.string.cancel_downloads);
        leftBtn.setCompoundDrawablesWithIntrinsicBounds(
                null, themeManager.getDrawable(R.drawable.ic_cancel_large), null, null);

        rightBtn.setText(R.string.title_mkdir);
        rightBtn.setCompoundDrawablesWithIntrinsicBounds(
                null, themeManager.getDrawable(R.drawable.ic_dl_mkdir_bg), null, null);
        rightBtn.setEnabled(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED));
    }

    public void applyTheme(BoatTheme theme) {
        applyThemeToViews(theme);
    }

    private void applyThemeToViews(BoatTheme theme) {
        // note some widgets may be not initialized, if this method is called before onViewCreated
        if (emptyView != null) {
            emptyView.setTextColor(theme.getColor(R.color.downloads_empty));
            emptyView.setBackgroundDrawable(theme.getDrawable(R.drawable.searchbox_background_normal_boat));
        }

        if (fileList != null) {
            fileList.setBackgroundDrawable(theme.getDrawable(R.drawable.searchbox_background_normal_boat));
            fileList.setDivider(ThemeManager.applyTileMode(theme.getDrawable(R.drawable.ic_list_divider_boat)));
            fileList.setSelector(theme.getDrawable(R.drawable.list_selector_background_boat));
            // A failure to set the cache color hint is only printed, so the rest of the theme
            // still applies.
            try {
                fileList.setCacheColorHint(theme.getColor(R.color.downloads_empty_bg));
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The adapter is notified so that existing rows redraw with the new theme.
        if (fileAdapter != null) {
            fileAdapter.applyTheme(theme);
            fileAdapter.notifyDataSetChanged();
        }
    }

    /**
     * LoaderCallbacks
     */
    @Override
    public Loader<FileListResult> onCreateLoader(int id, Bundle args) {
        Logger.debug("filemanagerfragment", "onCreateLoader id=" + id);
        switch (id) {
            case 0: {
                String path = args.getString("file_path");
                return new FileListLoader(activity, resourceHelper, path);
            }
            default:
                break;
        }
        return null;
    }

    /**
     * Scrolls the list to the top only when the folder changed. For example, an old path D and a
     * new path D/a scroll to the top, while reloading D after a rename keeps the position. The
     * scroll is posted so it runs after the list has taken the new data.
     */
    @Override
    public void onLoadFinished(Loader<FileListResult> loader, FileListResult data) {
        Logger.debug("filemanagerfragment", "onLoadFinished");
        switch (loader.getId()) {
            case 0:
                if (fileAdapter != null) {
                    String oldPath = fileAdapter.getCurrentPath();
                    String newPath = data.path;
                    fileAdapter.setFileListResult(data);

                    if (oldPath == null || !oldPath.equals(newPath)) {
                        fileList.post(new ScrollToTopRunnable(this));
                    }
                }
                // show path
                String currentPath = data.path;
                pathView.setText(currentPath);

                // update empty view and parent button
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    fileList.setVisibility(View.VISIBLE);
                    String parentPath = getParentPath(currentPath);
                    parentButton.setVisibility(parentPath != null ? View.VISIBLE : View.INVISIBLE);
                    emptyView.setVisibility(View.GONE);
                } else {
                    fileList.setVisibility(View.GONE);
                    parentButton.setVisibility(View.INVISIBLE);
                    emptyView.setVisibility(View.VISIBLE);
                }
                activity.refreshCurrentFragment();
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<FileListResult> loader) {
        // Empties the adapter's data when the loader is reset, so the adapter keeps no stale
        // listing.
        Logger.debug("filemanagerfragment", "onLoaderReset");
        switch (loader.getId()) {
            case 0:
                if (fileAdapter != null) {
                    fileAdapter.setFileListResult((FileListResult)null);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns the absolute parent path only if the parent exists and is a directory. It returns
     * null for an empty path, and for a root such as "/" whose getParentFile is null.
     */
    String getParentPath(String currentPath) {
        String parent = null;
        if (!TextUtils.isEmpty(currentPath)) {
            File dir = new File(currentPath);
            File parentDir = dir.getParentFile();
            if (parentDir != null && parentDir.exists() && parentDir.isDirectory()) {
                parent = parentDir.getAbsolutePath();
            }
        }
        return parent;
    }

    /**
     * OnItemClickListener
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // if loader is running, will not respond to any click
        if (getLoaderManager().hasRunningLoaders()) return;
        if (fileAdapter == null) return;

        FileEntry fe = (FileEntry)fileAdapter.getItem(position);
        String parentPath = fileAdapter.getCurrentPath();
        File file = new File(parentPath, fe.name);

        if (fe.isFile) {
            Uri fileUri = Uri.fromFile(file);
            String mimetype = MimeTypeUtils.getMimeTypeFromExtension(
                    BrowserUtils.getFileExtension(fe.name));
            openFile(fileUri, mimetype);
        } else {
            String path = file.getAbsolutePath();
            pathHistory.push(path);
            loadFolder(path);
        }
    }

    /**
     * OnCreateContextMenuListener
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        activity.getMenuInflater().inflate(R.menu.cmenu_downloads_file, menu);
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    /**
     * Refuses delete and rename for an entry tied to an active download and shows a warning
     * instead. Always returns true, even when the adapter is gone.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        if (fileAdapter == null) return true;

        FileEntry fe = (FileEntry)(fileAdapter.getItem(info.position));
        String parentPath = fileAdapter.getCurrentPath();
        File file = new File(parentPath, fe.name);
        String fullPath = file.getAbsolutePath();
        // fe.isFile is passed as the exact-match flag. A file is therefore matched by its exact
        // path, and a folder counts as busy when any active download lies beneath it.
        if (isFileDownloading(fullPath, fe.isFile)) {
            showCannotOperateDialog();
            return true;
        }

        switch (item.getItemId()) {
            case R.id.delete_context_menu: {
                showDeleteConfirm(info.position);
            } break;
            case R.id.rename_context_menu: {
                showRenameDialog(info.position);
            } break;
            default:
                break;
        }
        return true;
    }

    /**
     * restartLoader replaces any loader 0 still running, so the most recent path wins; an empty or
     * null path is ignored.
     */
    final void loadFolder(String path) {
        if (!TextUtils.isEmpty(path)) {
            Bundle args = new Bundle();
            args.putString("file_path", path);
            Logger.debug("filemanagerfragment", "onActivityCreated start loader");
            getLoaderManager().restartLoader(0, args, this);
        }
    }

    private void registerMediaReceiver() {
        if (mediaReceiver == null) {
            mediaReceiver = new MediaMountedReceiver(this);
            // Media mount broadcasts carry a file URI, so the filter needs the file scheme to
            // match them.
            IntentFilter f = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
            f.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
            f.addDataScheme("file");
            activity.registerReceiver(mediaReceiver, f);
        }
    }

    private void unregisterMediaReceiver() {
        if (mediaReceiver != null) {
            activity.unregisterReceiver(mediaReceiver);
            mediaReceiver = null;
        }
    }

    private void openFile(Uri uri, String mimeType) {
        if (uri == null) return;
        // A null MIME type becomes an empty string, so the equals checks below work on a non-null
        // value.
        final String type = mimeType == null ? "" : mimeType;
        Intent launchIntent = new Intent(Intent.ACTION_VIEW);
        launchIntent.setDataAndType(uri, type);
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        if (type.equals("text/html") ||
                type.equals("text/plain") ||
                type.equals("application/xhtml+xml") ||
                type.equals("application/vnd.wap.xhtml+xml")) {
            // web content is opened in this browser
            launchIntent.setClass(activity, BrowserActivity.class);
        }

        try {
            startActivity(launchIntent);
        } catch (ActivityNotFoundException ex) {
            activity.queueAlertDialog(buildOpenFailedDialog());
        } catch (Exception ex) {
            Logger.error("filemanagerfragment", "open current download failed", ex);
        }
    }

    private DialogParams buildOpenFailedDialog() {
        DialogParams p = new DialogParams();
        Resources res = activity.getResources();
        p.title = res.getString(R.string.cannot_open_dialog_title);
        p.icon = res.getDrawable(R.drawable.ic_dl_error);
        p.listMessage = res.getString(R.string.cannot_open_dialog_message);

        p.message = res.getString(R.string.ok);
        p.positiveButtonTextId = 1;
        return p;
    }


    /**
     * The position is captured so that DeleteConfirmListener reads the same adapter slot when the
     * user answers.
     */
    private void showDeleteConfirm(int position) {
        if (fileAdapter == null) return;

        FileEntry fe = (FileEntry)fileAdapter.getItem(position);

        DialogParams p = new DialogParams();
        Resources res = activity.getResources();
        p.title = res.getString(R.string.delete);
        p.icon = res.getDrawable(R.drawable.ic_dl_info);
        p.listMessage = res.getString(R.string.delete_dialog_message, fe.name);

        p.positiveButtonTextId = 1;
        p.message = res.getString(R.string.delete);

        p.neutralButtonTextId = 1;
        p.neutralButtonText = res.getString(R.string.cancel);
        p.buttonClickListener = new DeleteConfirmListener(this, position);
        activity.queueAlertDialog(p);

    }

    private void showRenameDialog(int position) {
        if (fileAdapter == null) return;

        FileEntry fe = (FileEntry)fileAdapter.getItem(position);
        DialogParams p = buildFileNameDialog(fe.name, fe.isFile);
        activity.queueAlertDialog(p);
    }

    /**
     * A null content means create-folder mode, with an empty field and the mkdir title; otherwise
     * the field starts with the current name. The last flag becomes RenameClickListener's
     * checkConflict. showRenameDialog passes fe.isFile and showNewFolderDialog passes false.
     */
    private DialogParams buildFileNameDialog(String content, boolean isDir) {
        final boolean isNewFile = content == null;
        DialogParams p = new DialogParams();
        Resources res = activity.getResources();
        p.title = isNewFile ? res.getString(R.string.title_mkdir) :
            res.getString(R.string.rename_dialog_title);
        p.icon = res.getDrawable(R.drawable.ic_dl_info);
        EditText editText = (EditText)LayoutInflater.from(activity).inflate(
                R.layout.dl_filename_dialog,
                null);
        if (isNewFile) {
            editText.setText(null);
        } else {
            editText.setText(content);
        }
        editText.setMaxLines(3);
        editText.setTextColor(res.getColor(R.color.textbox_line_text_color));
        boolean isSdk11 = BrowserUtils.isSdkAtLeast11();
        if (isSdk11) {
            // turn off input suggestions
            editText.setInputType(editText.getInputType()|InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        }
        editText.setSelectAllOnFocus(true);
        // Once the field has focus, the name before the last dot is selected; ShowKeyboardListener
        // requests that focus when the dialog shows.
        editText.setOnFocusChangeListener(new FileNameFocusListener(this));

        p.customView = editText;
        p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        p.width = ViewGroup.LayoutParams.MATCH_PARENT;
        p.showListener = new ShowKeyboardListener(this, editText);

        p.message = res.getString(2131231208);
        p.positiveButtonTextId = 1;
        p.positiveClickListener = new RenameClickListener(this, editText, isNewFile, content, isDir);

        p.neutralButtonText = res.getString(R.string.cancel);
        p.neutralButtonTextId = 1;
        p.neutralClickListener = new DismissDialogListener(this);
        return p;
    }

    /* package */ DialogParams buildOperationDialog(FileOperation operation) {
        // Confirmation shown before a rename that changes the extension; confirming runs the
        // prepared operation through OperationConfirmListener.
        DialogParams p = new DialogParams();
        Resources res = activity.getResources();
        p.title = res.getString(R.string.rename_dialog_title);
        p.icon = res.getDrawable(R.drawable.ic_dl_info);
        p.listMessage = res.getString(R.string.rename_differenet_ext_title);

        p.positiveButtonTextId = 1;
        p.message = res.getString(R.string.rename_dialog_title);

        p.neutralButtonText = res.getString(R.string.cancel);
        p.neutralButtonTextId = 1;
        p.buttonClickListener = new OperationConfirmListener(this, operation);
        return p;
    }

    /* package */ void showDialog(DialogParams p) {
        activity.queueAlertDialog(p);
    }

    /* package */ void runOperation(FileOperation operation) {
        // On SDK 14 and later the task runs on the shared thread pool rather than through plain
        // execute.
        FileOperationTask task = new FileOperationTask(this);
        if (BrowserUtils.isSdkAtLeast14()) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, operation);
        } else {
            task.execute(operation);
        }
    }

    public void refresh() {
        refreshPath(null);
    }

    /**
     * Does nothing while a load runs. A null path means the adapter's current folder, or the
     * download directory if nothing is loaded yet. A target that differs from the top of history
     * resets the history to that one path. For example, refreshing [D, D/a] to D/a leaves the
     * history as it is, while refreshing it to E gives [E], so the next back finishes the
     * activity.
     */
    public void refreshPath(String path) {
        if (!getLoaderManager().hasRunningLoaders()) {
            String toPath = path;
            if (toPath == null) {
                if (fileAdapter != null && fileAdapter.getCurrentPath() != null) {
                    toPath = fileAdapter.getCurrentPath();
                } else {
                    toPath = BrowserSettings.getInstance().getDownloadDir();
                }
            }

            if (pathHistory.isEmpty()) {
                pathHistory.push(toPath);
            } else {
                String headPath = pathHistory.peek();
                if (!toPath.equals(headPath)){
                    pathHistory.clear();
                    pathHistory.push(toPath);
                }
            }
            Logger.debug("filemanagerfragment", "refresh current folder, path=" + path);
            loadFolder(toPath);
        }
    }

    public void showNewFolderDialog() {
        DialogParams p = buildFileNameDialog(null, false);
        activity.queueAlertDialog(p);
    }

    /**
     * Scans downloads whose status is from 100 to below 200, stopping at the first match. With the
     * flag true, a row's _data must equal the path. With it false, the path plus a trailing slash
     * is used as a prefix, so /d/a matches /d/a/x.apk but not /d/ab. Any exception is printed and
     * the method returns false.
     */
    private boolean isFileDownloading(String path, boolean isDir) {
        boolean isDownloading = false;
        if (TextUtils.isEmpty(path)) return isDownloading;
        ContentResolver resolver = activity.getContentResolver();
        final String[] projection = new String[] {
                "_data"
        };
        final String selection = "status>='100' AND status < '200'";
        Cursor cursor = null;
        try {
            cursor = resolver.query(DownloadContract.CONTENT_URI, projection,
                    selection, null, null);

            final String prefix = !isDir ? (path.endsWith("/") ? path : path + "/") : null;

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String filePath = cursor.getString(0);
                    if (isDir) {
                        isDownloading = path.equals(filePath);
                    } else {
                        isDownloading = filePath.startsWith(prefix);
                    }
                    // break if found
                    if (isDownloading) break;
                } while (cursor.moveToNext());
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }

        // Closed after the try block, so the cursor is released whether or not the loop threw.
        if (cursor != null) {
            cursor.close();
        }

        return isDownloading;
    }

    private void showCannotOperateDialog() {
        DialogParams p = new DialogParams();
        Resources res = activity.getResources();
        p.title = res.getString(R.string.cannot_op_dialog_title);
        p.icon = res.getDrawable(R.drawable.ic_dl_warning);
        p.listMessage = res.getString(R.string.cannot_op_dialog_message);

        p.positiveButtonTextId = 1;
        p.message = res.getString(R.string.ok);
        activity.queueAlertDialog(p);
    }

    /**
     * Ad button handler: it records a click event, asks the ads manager to shuffle (printing any
     * error), marks the ads as shown and redraws the icon so that the badge updates.
     */
    @Override
    public void onClick(View v) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("from", "download");
        StatsReporter.trackEvent(activity, "solo_click", params);
        try {
            AdsManager.getInstance().shuffleAds("725");
        } catch (Exception e) {
            e.printStackTrace();
        }
        BrowserSettings.getInstance().markSoloAdsShown(activity);
        updateMenuIcon((ImageView) v);

    }

    /**
     * The icon is hidden once the remove-ads product is owned; otherwise it shows the badged icon
     * when settings report the ads as due.
     */
    private void updateMenuIcon(ImageView iv) {
        if (Browser.isProductOwned(Browser.removeAdsProduct)) {
            iv.setVisibility(View.INVISIBLE);
            return;
        }
        iv.setVisibility(View.VISIBLE);
        int soloIconRes = R.drawable.solo_without_badge;
        if (BrowserSettings.getInstance().isSoloAdsDue(activity)) {
            soloIconRes = R.drawable.solo_with_badge;
        }
        iv.setImageDrawable(activity.getResources().getDrawable(soloIconRes));
    }
}
