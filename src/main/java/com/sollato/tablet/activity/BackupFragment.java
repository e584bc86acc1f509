/*
 * Lets the user back up bookmarks and speed dials to an HTML file: two toggles choose what goes
 * in, and a path view and a file-name field choose where. startBackup validates the name and
 * builds the path. If the file exists it asks for confirmation; it then runs BackupTask, which
 * shows a progress dialog, calls writeBookmarks on a worker thread and reports the result. The
 * last folder used is kept in the default shared preferences under last_backup_path and reloaded
 * in onCreate. Listener classes in the same package use the package-private fields mActivity,
 * mBackupPathView, mFileNameInput, mFolderDialog and mBackupTask directly.
 */
package com.sollato.tablet.activity;

import android.content.ContentResolver;
import android.content.SharedPreferences;
import android.content.res.Resources;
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollato.tablet.R;
import com.sollato.tablet.bookmark.BookmarkFolder;
import com.sollato.tablet.bookmark.BookmarkManager2;
import com.sollato.tablet.bookmark.BookmarkNode;
import com.sollato.tablet.browser.BrowserSettings;
import com.sollato.tablet.theme.BoatTheme;
import com.sollato.tablet.theme.ThemeManager;
import com.sollato.tablet.util.BrowserUtils;
import com.sollato.tablet.util.Logger;
import com.sollato.tablet.widget.DialogParams;
import com.sollato.tablet.widget.FilePickerDialog;
import com.sollato.tablet.widget.ProgressParams;

import java.io.File;
import java.io.IOException;

public class BackupFragment extends Fragment implements View.OnClickListener {
    private View mRootView = null;
    private TextView mBookmarksToggle;
    private TextView mSpeedDialsToggle;
    private TextView mBookmarksHint;
    private TextView mSpeedDialsHint;
    private LinearLayout mBookmarksRow;
    private LinearLayout mSpeedDialsRow;
    /**
     * Folder text on screen; resolveBackupDir prefers it over mBackupPath, and BackupTask saves it
     * after a successful backup.
     */
    TextView mBackupPathView;
    EditText mFileNameInput;
    /**
     * Folder loaded from preferences or last saved; used when the path view is empty and checked
     * before the picker opens.
     */
    private String mBackupPath = null;
    /**
     * Both parts start included; updateActivityState enables the activity's Next only while at
     * least one of them is true.
     */
    private boolean mIncludeBookmarks = true;
    private boolean mIncludeSpeedDials = true;
    /**
     * The picker currently open; FilePickerDismissListener sets it back to null on dismiss.
     */
    FilePickerDialog mFolderDialog;
    DataActivity mActivity;
    /**
     * Task from the latest startBackupTask call, kept so BackupCancelListener can cancel it.
     */
    AsyncTask<String, Void, String> mBackupTask;
    private int mHorizontalPadding;
    private int mVerticalPadding;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a DataActivity, otherwise this cast throws.
        mActivity = (DataActivity)getActivity();
        mHorizontalPadding = mActivity.getResources().getDimensionPixelSize(R.dimen.backup_toggle_h_padding);
        mVerticalPadding = mActivity.getResources().getDimensionPixelSize(R.dimen.backup_toggle_v_padding);

        mActivity.setFirstPageTag(getTag());
        // Runs before onCreateView so the path view can be filled with the loaded folder.
        loadBackupPath();
    }

    /**
     * Reads the remembered folder and falls back to BrowserSettings.getBookmarksPath() when
     * nothing is stored.
     */
    private void loadBackupPath() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
        mBackupPath = prefs.getString("last_backup_path", null);
        if (null == mBackupPath) {
            mBackupPath = BrowserSettings.getBookmarksPath();
        }
    }

    /**
     * Updates the in-memory folder and writes it to preferences with commit(), which writes
     * synchronously; BackupTask calls this from onPostExecute on the main thread.
     */
    void saveBackupPath(String path) {
        mBackupPath = path;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
        prefs.edit().putString("last_backup_path", mBackupPath).commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_backup, container, false);
        mBookmarksToggle = (TextView)mRootView.findViewById(R.id.backup_bookmarks);
        mSpeedDialsToggle = (TextView)mRootView.findViewById(R.id.backup_speeddials);
        mBackupPathView = (TextView)mRootView.findViewById(R.id.backup_path);
        mBookmarksRow = (LinearLayout)mRootView.findViewById(R.id.backup_bookmakrs_row);
        mBookmarksHint = (TextView)mRootView.findViewById(R.id.backup_bookmarks_hint);
        mSpeedDialsHint = (TextView)mRootView.findViewById(R.id.backup_speeddials_hint);
        mFileNameInput = (EditText)mRootView.findViewById(R.id.backup_file_name);
        mSpeedDialsRow = (LinearLayout)mRootView.findViewById(R.id.backup_speeddials_row);

        mBookmarksToggle.setPadding(mHorizontalPadding, mVerticalPadding, mHorizontalPadding, mVerticalPadding);
        mSpeedDialsToggle.setPadding(mHorizontalPadding, mVerticalPadding, mHorizontalPadding, mVerticalPadding);

        mBackupPathView.setText(mBackupPath);

        mBookmarksToggle.setOnClickListener(this);
        mSpeedDialsToggle.setOnClickListener(this);
        mBackupPathView.setOnClickListener(this);
        mFileNameInput.setOnClickListener(this);

        fillDefaultFileName();
        // On API 11 and later the no-suggestions flag is ORed into the field's existing input
        // type, so the other flags stay as they are.
        if (BrowserUtils.isSdkAtLeast11()) {
            int inputType = mFileNameInput.getInputType();;
            inputType |= 0x00080000;// EditorInfo.TYPE_TEXT_FLAG_NO_SUGGESTIONS
            mFileNameInput.setInputType(inputType);
        }
        mFileNameInput.setSelectAllOnFocus(true);
        // Narrows the selection on focus to the part before the extension.
        mFileNameInput.setOnFocusChangeListener(new SelectAllOnFocusListener(this));
        
        BoatTheme curTheme = ThemeManager.getInstance().getCurrentTheme();
        // Must come after every view lookup above, because applyTheme dereferences all of these
        // views.
        applyTheme(curTheme);
        mFileNameInput.setOnEditorActionListener(new HideKeyboardOnEditorActionListener(this));

        return mRootView;
    }

    /**
     * Does nothing until onCreateView has set mRootView. Both hints are indented by the padding of
     * the idle round-rect background so they line up with the toggle text, and each toggle's
     * right-hand drawable matches its include flag.
     */
    public void applyTheme(BoatTheme theme) {
        if (mRootView != null) {
            Drawable firstBg = theme.getDrawable(R.drawable.first_page_roundrect_idle);
            Rect padding = new Rect();
            firstBg.getPadding(padding);
            int textColor = theme.getColor(R.color.first_page_text_color);
            mBookmarksToggle.setTextColor(textColor);
            mSpeedDialsToggle.setTextColor(textColor);
            
            mSpeedDialsHint.setTextColor(textColor);
            // The speed-dial hint gets both a left and a top margin; the bookmarks hint below gets
            // only the left one.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mSpeedDialsHint.getLayoutParams();
            params.leftMargin = padding.left;
            params.topMargin = padding.top;
            mSpeedDialsHint.setLayoutParams(params);

            mBookmarksHint.setTextColor(textColor);
            params = (LinearLayout.LayoutParams) mBookmarksHint.getLayoutParams();
            params.leftMargin = padding.left;
            mBookmarksHint.setLayoutParams(params);

            mBookmarksToggle.setBackgroundDrawable(firstBg);
            mSpeedDialsToggle.setBackgroundDrawable(theme.getDrawable(R.drawable.first_page_roundrect_idle_bottom));
            mBookmarksRow.setBackgroundDrawable(theme.getDrawable(R.drawable.first_page_rect_idle));
            mSpeedDialsRow.setBackgroundDrawable(theme.getDrawable(R.drawable.first_page_rect_idle));

            int blackTextColor = theme.getColor(R.color.black_text_color);
            mBackupPathView.setTextColor(blackTextColor);
            mBackupPathView.setBackgroundDrawable(theme.getDrawable(R.drawable.ime_rect));
            int highlightColor = theme.getColor(R.color.highlight_color);
            mFileNameInput.setHighlightColor(highlightColor);
            mFileNameInput.setTextColor(blackTextColor);
            mFileNameInput.setBackgroundDrawable(theme.getDrawable(R.drawable.ime_rect));

            mBookmarksToggle.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    mIncludeBookmarks ? mActivity.getSelectedTabDrawable() : mActivity.getSecondaryDrawable(),
                            null);
            mSpeedDialsToggle.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    mIncludeSpeedDials ? mActivity.getSelectedTabDrawable() : mActivity.getSecondaryDrawable(),
                            null);
        }
    }

    /**
     * Puts a fresh name from BrowserSettings.newHtmlFileName() into the field and clears any
     * earlier error only when that name passes isFileNameValid.
     */
    private void fillDefaultFileName() {
        if (mFileNameInput != null) {
            String name = BrowserSettings.newHtmlFileName();
            mFileNameInput.setText(name);
            if (isFileNameValid()) {
                mFileNameInput.setError(null);
            }
        }
    }

    /**
     * Rejects a blank name and a name that is only the extension in any case; for example "  .HTML
     * " trims to ".HTML", lowercases to ".html" and fails, while "a.html" passes.
     */
    private boolean isFileNameValid() {
        String name = mFileNameInput.getText().toString().trim();
        if (name.length() == 0 || name.toLowerCase().equals(".html")) {
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v == mBookmarksToggle) {
            toggleBookmarks();
        } else if (v == mSpeedDialsToggle) {
            toggleSpeedDials();
        } else if (v == mBackupPathView) {
            // The check uses mBackupPath, not the text shown; a missing or non-directory folder is
            // replaced by the default and created, so the picker opens on an existing folder.
            boolean isBackupPathValid = true;

            File backDir = new File(mBackupPath);
            if (!backDir.exists() || !backDir.isDirectory()) {
                isBackupPathValid = false;
            }

            if (!isBackupPathValid) {
                // fall back to the default backup path because the current one does not exist
                mBackupPath = BrowserSettings.getBookmarksPath();
                mBackupPathView.setText(mBackupPath);

                backDir = new File(mBackupPath);
                if (!backDir.exists() || !backDir.isDirectory()) {
                    backDir.mkdirs();
                }
            }
            // The picker starts from the path view's text, which is updated just above when it was
            // reset.
            showPathPicker();
        } else if (v == mFileNameInput) {
        }
    }

    /**
     * Flips the flag, swaps the right-hand indicator drawable and re-evaluates Next;
     * toggleSpeedDials does the same for speed dials.
     */
    private void toggleBookmarks() {
        mIncludeBookmarks = !mIncludeBookmarks;
        mBookmarksToggle.setCompoundDrawablesWithIntrinsicBounds(null, null,
                mIncludeBookmarks ? mActivity.getSelectedTabDrawable() : mActivity.getSecondaryDrawable(),
                        null);
        updateActivityState();
    }

    private void toggleSpeedDials() {
        mIncludeSpeedDials = !mIncludeSpeedDials;
        mSpeedDialsToggle.setCompoundDrawablesWithIntrinsicBounds(null, null,
                mIncludeSpeedDials ? mActivity.getSelectedTabDrawable() : mActivity.getSecondaryDrawable(),
                        null);
        updateActivityState();
    }

    private void showPathPicker() {
        String path = mBackupPathView.getText().toString();
        // FolderSelectListener writes a result into the path view only for request code 1.
        int type = 1;
        mFolderDialog = new FilePickerDialog(mActivity, type, path);
        mFolderDialog.setCallback(new FolderSelectListener(this));
        mFolderDialog.setOnDismissListener(new FilePickerDismissListener(this));
        mFolderDialog.show();
    }

    /**
     * An invalid name shows an error on the field and stops. Otherwise an existing file opens the
     * overwrite dialog, whose listener starts the task, and a new file starts the task at once.
     */
    public void startBackup() {
        if (!isFileNameValid()) {
            showFileNameError(R.string.dlg_backup_filename_invalid);
            return;
        }

        String filePath = buildBackupFilePath();

        File file = new File(filePath);
        if (file.exists()) {
            DialogParams params = buildDialogParams();
            mActivity.showInfoDialog(params);
        } else {
            startBackupTask(filePath);
        }
    }

    /**
     * Joins the folder and the trimmed name with exactly one slash and adds ".html" when the name
     * does not already end with it, ignoring case; for example folder "/a/b" and name " marks "
     * give "/a/b/marks.html", and "A.HTML" keeps its extension. Calling resolveBackupDir also
     * creates the folder when needed.
     */
    final String buildBackupFilePath() {
        StringBuilder sb = new StringBuilder();
        String dir = resolveBackupDir();
        String fileName = mFileNameInput.getText().toString().trim();
        sb.append(dir);
        if (!dir.endsWith("/")) {
            sb.append('/');
        }
        sb.append(fileName);
        if (!fileName.toLowerCase().endsWith(".html")) {
            sb.append(".html");
        }
        return sb.toString();
    }

    /**
     * Uses the trimmed path view text, or mBackupPath when that text is blank; a failed mkdirs is
     * only logged and the folder is still returned.
     */
    private String resolveBackupDir() {
        String dir;
        if (mBackupPathView != null && !TextUtils.isEmpty(mBackupPathView.getText().toString().trim())) {
            dir = mBackupPathView.getText().toString().trim();
        } else {
            dir = mBackupPath;
        }

        File backDir = new File(dir);
        if (!backDir.exists() || !backDir.isDirectory()) {
            if (!backDir.mkdirs()) {
                Logger.error("backup", "create dir failed, dir=" + dir);
            }
        }

        return dir;
    }

    /**
     * Describes the file-exists dialog shown by startBackup; BackupConfirmListener receives its
     * button clicks.
     */
    private DialogParams buildDialogParams() {
        Resources r = mActivity.getResources();

        DialogParams params = new DialogParams();
        params.selectedIcon = r.getDrawable(R.drawable.dlg_hint);
        params.title = r.getString(R.string.dlg_backup_file_exist_title);
        params.listMessage = r.getString(R.string.dlg_backup_file_exist_body);
        params.positiveButtonTextId = 1;
        params.message = r.getString(R.string.dialog_overwrite);
        params.neutralButtonTextId = 1;
        params.neutralButtonText = r.getString(R.string.dialog_cancel);
        params.buttonClickListener = new BackupConfirmListener(this);
        return params;
    }

    final void startBackupTask(String filePath) {
        Logger.info("backup", "create async task for backup bookmarks to local disk");

        // A new task is created for every run, since an AsyncTask instance can execute only once,
        // and it is stored so a cancel reaches the current run.
        mBackupTask = new BackupTask(this);
        try {
            mBackupTask.execute(filePath);
        } catch (Exception e) {
            e.printStackTrace();
            mActivity.showToastResource(R.string.toast_backup_failed);
        }
    }

    /**
     * Called from BackupTask.onPreExecute; the dialog is cancelable, and cancelling it cancels the
     * task through BackupCancelListener.
     */
    final void showProgressDialog() {
        ProgressParams params = new ProgressParams();
        params.cancelable = true;
        params.message = mActivity.getString(R.string.progress_backup_msg);
        params.cancelListener = new BackupCancelListener(this);
        mActivity.showPopupDialog(params);
    }

    /**
     * Runs on the worker thread. Builds a ROOT folder with two children, bookmarks first and speed
     * dials second. An excluded part is replaced by an empty named folder, so the order of
     * children stays the same. Returns filePath when saveBookmarks reports true, and null when it
     * reports false or throws IOException.
     */
    final String writeBookmarks(String filePath) {
        ContentResolver cr = mActivity.getContentResolver();

        BookmarkFolder root = new BookmarkFolder();
        root.update(0, 0, -1, "ROOT", 0, 0);

        if (mIncludeBookmarks) {
            BookmarkNode bookmarks = (BookmarkNode) BookmarkManager2.loadBookmarks(cr);
            root.addChild(bookmarks);
        } else {
            BookmarkFolder bookmarks = new BookmarkFolder();
            bookmarks.update(0, 0, -1, "SollaTo Bookmarks", 0, 0);
            root.addChild((BookmarkNode) bookmarks);
        }

        if (mIncludeSpeedDials) {
            BookmarkNode speeddials = (BookmarkNode) BookmarkManager2.loadSpeedDials(cr);
            root.addChild(speeddials);
        } else {
            BookmarkFolder speeddials = new BookmarkFolder();
            speeddials.update(-1, 0, -1, "SollaTo Speed Dials", 0, 0);
            root.addChild((BookmarkNode) speeddials);
        }

        boolean res = false;
        try {
            res = BookmarkManager2.saveBookmarks(root, filePath);
        } catch (IOException e) {
            Logger.error("backup", "save bookmark failed, IOException", e);
        }
        if (!res) {
            filePath = null;
        }

        return filePath;
    }

    private void showFileNameError(int msgId) {
        String msg = mActivity.getResources().getString(msgId);

        if (mFileNameInput != null) {
            mFileNameInput.setError(msg);
        }
    }

    /**
     * Next stays enabled while at least one of the two parts is included.
     */
    public void updateActivityState() {
        mActivity.setNextEnabled(mIncludeBookmarks || mIncludeSpeedDials);
    }
}
