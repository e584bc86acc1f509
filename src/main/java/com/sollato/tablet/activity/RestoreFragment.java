/*
 * Fragment screen for restoring data from a local file. It shows a clickable path field, remembers
 * the last successful restore path in default shared preferences, and runs a RestoreTask on the
 * chosen file. Tapping the path opens a FilePickerDialog whose callback writes the pick into
 * pathText, and startRestore reads that text. The task calls back into resolveBookmarkRoot,
 * showRestoreProgress and savePath. pathText, pathDialog and restoreTask are package-visible so
 * the helper listeners and the task can reach them.
 */
package com.sollato.tablet.activity;

import android.content.ContentResolver;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollato.tablet.R;
import com.sollato.tablet.bookmark.BookmarkFolder;
import com.sollato.tablet.bookmark.BookmarkManager2;
import com.sollato.tablet.browser.BrowserSettings;
import com.sollato.tablet.theme.BoatTheme;
import com.sollato.tablet.theme.ThemeManager;
import com.sollato.tablet.util.Logger;
import com.sollato.tablet.widget.FilePickerDialog;
import com.sollato.tablet.widget.ProgressParams;

import java.io.File;

public class RestoreFragment extends Fragment implements View.OnClickListener {

    private View rootView;
    DataActivity activity;

    private View pathRow;
    TextView pathText;
    private TextView pathLabel;

    FilePickerDialog pathDialog;

    private String restorePath = null;

    AsyncTask<String, Void, Boolean> restoreTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity must be a DataActivity or this cast throws; the fragment's tag is then
        // registered as the activity's second page.
        activity = (DataActivity) getActivity();
        activity.setSecondPageTag(getTag());

        loadSavedPath();
    }

    private void loadSavedPath() {
        // A null value means no restore has succeeded yet, because savePath is called only after a
        // successful import; the default bookmarks path is used instead.
        restorePath = PreferenceManager.getDefaultSharedPreferences(activity).getString("last_resotre_path", null);
        if (null == restorePath) {
            restorePath = BrowserSettings.getBookmarksPath();
        }
    }

    void savePath(String path) {
        restorePath = path;
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("last_resotre_path", restorePath).commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.backup_restore_content, container, false);

        pathRow = rootView.findViewById(R.id.path_row);
        pathLabel = (TextView)rootView.findViewById(R.id.path_label);
        pathText = (TextView)rootView.findViewById(R.id.path);
        pathText.setOnClickListener(this);
        pathText.setText(restorePath);

        applyTheme(ThemeManager.getInstance().getCurrentTheme());

        return rootView;
    }

    public void applyTheme(BoatTheme theme) {
        // The views below are null until onCreateView inflates them, so a theme change before that
        // is ignored.
        if (null == rootView) return; // view may not be alive

        Drawable bgDrawable = theme.getDrawable(R.drawable.fill_blue_bg);

        Rect paddingRect = new Rect();
        // The drawable's own padding is copied onto the row and reused as the label's left and top
        // margins, so the label lines up with the background's inner edge.
        bgDrawable.getPadding(paddingRect);
        pathRow.setBackgroundDrawable(bgDrawable);
        pathRow.setPadding(paddingRect.left, paddingRect.top, paddingRect.right, paddingRect.bottom);

        pathLabel.setTextColor(theme.getColor(R.color.gen_text_blue));
        LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams)pathLabel.getLayoutParams();
        llp.leftMargin = paddingRect.left;
        llp.topMargin = paddingRect.top;
        pathLabel.setLayoutParams(llp);

        pathText.setTextColor(theme.getColor(R.color.restore_path_text));
        pathText.setBackgroundDrawable(theme.getDrawable(R.drawable.text_field_bg));
    }

    @Override
    public void onClick(View v) {
        if (v == pathText) {
            showPathChooser();
        }
    }

    private void showPathChooser() {
        // ensure the path exists
        File f = new File(restorePath);
        if (!f.exists()) {
            restorePath = BrowserSettings.getBookmarksPath();
            pathText.setText(restorePath);
            f = new File(restorePath);
            if (!f.exists() || !f.isDirectory()) {
                f.mkdirs();
            }
        }

        pathDialog = new FilePickerDialog(activity, 0, restorePath);
        pathDialog.setCallback(new RestorePathListener(this));
        pathDialog.setOnDismissListener(new PathDialogDismissListener(this));
        pathDialog.show();
    }

    public void startRestore() {
        // The visible field is read rather than restorePath, so a file just picked in the dialog
        // is used even though it has not been saved yet.
        String filepath = pathText.getText().toString();
        if (TextUtils.isEmpty(filepath)) {
            showPathChooser();
            return;
        }

        File f = new File(filepath);
        // A missing path, or one that is a directory, reopens the chooser instead of starting the
        // task.
        if (!f.exists() || !f.isFile()) {
            showPathChooser();
            return;
        }

        restoreTask = new RestoreTask(this);
        try {
            // A new task is built on each call. Any exception thrown by execute is reported as an
            // import failure toast.
            restoreTask.execute(filepath);
        } catch (Exception e) {
            e.printStackTrace();
            activity.showToastResource(R.string.toast_import_fail);
        }
    }

    final BookmarkFolder resolveBookmarkRoot(ContentResolver cr, RestoreImporter importer) {
        // Returns null when the importer's task was cancelled during the load, and also when the
        // database yields no bookmark tree; RestoreTask treats either case as a failed import.
        BookmarkFolder dbRoot = BookmarkManager2.loadBookmarks(cr);

        if (importer != null && importer.isTaskCancelled()) {
            return null;
        }

        if (dbRoot == null) {
            Logger.debug("restore", "there's no bookmarks in DB");
        }
        return dbRoot;
    }

    final void showRestoreProgress() {
        ProgressParams pp = new ProgressParams();
        pp.cancelable = true;
        pp.message = activity.getString(R.string.menu_restore);
        pp.cancelListener = new RestoreCancelListener(this);
        activity.showPopupDialog(pp);
    }
}
