/*
 * Shows a popup for choosing a file or a folder. It holds a path label, a list backed by
 * FileListAdapter, and a button, visible only in folder mode, that opens a new-folder dialog.
 * Tapping a folder row enters that folder, the parent row goes up, and a file row only highlights
 * the file. Confirm reports result 1 with the chosen path through the PickerCallback, while cancel
 * or back reports 0 and null. Navigation is ignored while a listing runs. The context must be an
 * Activity because computeListHeight casts it to one.
 */
package com.sollato.tablet.widget;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sollato.tablet.R;
import com.sollato.tablet.browser.Browser;
import com.sollato.tablet.browser.BrowserSettings;
import com.sollato.tablet.theme.ThemeManager;
import com.sollato.tablet.util.BrowserUtils;
import com.sollato.tablet.util.Logger;

import java.io.File;

public class FilePickerDialog implements AdapterView.OnItemClickListener {
    protected Context context;
    protected FileListAdapter adapter;
    protected LinearLayout rootView;
    protected TextView pathView;
    protected ImageView upButton;
    protected ListView listView;
    protected PopupDialog dialog;
    protected EditText nameInput;
    /**
     * Created on first use by showNewFolderDialog and reused after that.
     */
    protected PopupDialog newFolderDialog;
    protected PopupProgressDialog confirmDialog;
    /**
     * Receives every result. If it is null when the user confirms or cancels, the result is
     * dropped.
     */
    protected PickerCallback callback;

    public FilePickerDialog(Context context, int mode, String path) {
        this.context = context;
        buildDialog(mode, path);
    }

    private void buildDialog(int mode, String path) {
        // The dialog is built only once, so later mode and path changes must go through setMode.
        if (dialog != null)
            return;

        Resources resources = context.getResources();

        DialogParams params = new DialogParams();
        params.title = titleFor(mode);
        params.selectedIcon = getDialogIcon();
        // buildListView must run first because it creates rootView, which becomes the dialog's
        // content.
        buildListView(mode, path);
        params.customView = rootView;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // The list height is half the display height, recomputed by onConfigChanged on resize.
        params.height = computeListHeight();

        params.message = resources.getString(R.string.file_picker_calculating_dir_size);
        params.positiveButtonTextId = 1;
        params.positiveClickListener = new ConfirmClickListener(this);
        params.neutralButtonText = resources.getString(R.string.file_picker_cancel);
        params.neutralButtonTextId = 1;
        params.neutralClickListener = new CancelClickListener(this);
        params.cancelListener = new CancelListener(this);

        // ListDialog calls onConfigChanged on resize, so the list height follows the display.
        dialog = new ListDialog(this, context, params);
    }

    private CharSequence titleFor(int mode) {
        // An unknown mode leaves the title null.
        String title = null;
        switch (mode) {
        case FileListAdapter.MODE_PICK_FILE:
            title = context.getString(R.string.pick_file_title);
            break;
        case FileListAdapter.MODE_PICK_FOLDER:
            title = context.getString(R.string.pick_folder_title);
            break;
        }
        return title;
    }

    public Drawable getDialogIcon() {
        Resources resources = context.getResources();
        return resources.getDrawable(R.drawable.icon);
    }

    private void buildListView(int mode, String path) {
        // The adapter is created first because the path label reads its normalised path, which may
        // differ from the one passed in.
        ensureAdapter(mode, path);

        // The views are inflated and wired once; on every call only the button's visibility is
        // updated for the mode.
        if (rootView == null) {
            rootView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.file_picker, null);
            pathView = (TextView) rootView.findViewById(R.id.file_picker_path);
            pathView.setEllipsize(TextUtils.TruncateAt.START);
            pathView.setOnClickListener(new EllipsizeToggleListener(this));
            String path1 = adapter.getPath();
            pathView.setText(path1);
            upButton = (ImageView) rootView.findViewById(R.id.file_picker_up_button);
            upButton.setImageResource(R.drawable.ic_file_add);
            upButton.setOnClickListener(new UpClickListener(this));
            listView = (ListView) rootView.findViewById(R.id.file_picker_list);
            listView.setOnItemClickListener(this);

            // applyTheme needs listView, so it runs only after listView has been found.
            applyTheme();

            listView.setAdapter(adapter);
        }

        if (FileListAdapter.MODE_PICK_FOLDER == mode) {
            upButton.setVisibility(View.VISIBLE);
        } else {
            upButton.setVisibility(View.GONE);
        }
    }

    protected void ensureAdapter(int mode, String path) {
        // The adapter is created once and coloured right away so that its first rows render with
        // the proper colours.
        if (adapter == null) {
            adapter = new FileListAdapter(context, mode, path);
            adapter.loadColors();
        }
    }

    public void setCallback(PickerCallback callback) {
        this.callback = callback;
    }

    protected void finishSelection() {
        // The dialog closes first, so it closes even when no adapter or callback is present.
        if (PopupDialog.isDialogShowing(dialog)) {
            dialog.dismiss();
        }
        if (adapter == null || callback == null)
            return;

        String path = null;

        // Folder mode returns the folder currently shown. File mode returns an absolute path only
        // if the highlighted row is a file that still exists, e.g. folder /sdcard/docs with row
        // a.txt gives /sdcard/docs/a.txt.
        if (adapter.isDirMode()) {
            path = adapter.getPath();
        } else if (adapter.isFileMode() && -1 != adapter.getSelectedIndex()) {
            int index = adapter.getSelectedIndex();
            FileEntry file = (FileEntry) adapter.getItem(index);
            String curPath = adapter.getPath();

            // only a file entry can be picked
            if (file != null && 1 == file.type) {
                File selectedFile = new File(curPath, file.name);
                if (selectedFile.exists() && selectedFile.isFile()) {
                    path = selectedFile.getAbsolutePath();
                }
            }
        }

        // Result 1 is sent even when path stays null, such as in file mode with no file
        // highlighted.
        callback.onResult(1, path);
    }

    final void cancelSelection() {
        if (PopupDialog.isDialogShowing(dialog)) {
            dialog.dismiss();
        }
        if (callback != null)
            callback.onResult(0, null);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
        if (adapter == null)
            return;

        // While a listing runs the rows and path are changing, so clicks are ignored instead of
        // being resolved against stale rows.
        if (adapter.isTaskRunning()) {
            Logger.w("pickfile", "click on item when adapter is listing file, skip");
            return;
        }

        FileEntry file = null;
        file = (FileEntry) adapter.getItem(position);

        if (file == null) {
            // stop if there is no file, it should be a logic error
            return;
        }

        String curPath = adapter.getPath();

        switch (file.type) {
        case 3: // folder
            // The folder path is built from the current path and the row name. The adapter reloads
            // asynchronously, but the label updates at once.
            File subFolder = new File(curPath, file.name);
            if (subFolder.exists() && subFolder.isDirectory()) {
                String path = subFolder.getAbsolutePath();
                adapter.refresh(path);
                pathView.setText(path);
            }
            break;
        case 1: // file
            // Tapping a file only highlights it; the path is reported only when the user confirms.
            adapter.setSelectedIndex(position);
            adapter.notifyDataSetChanged();
            break;
        case 4: // parent
            goUp();
            break;
        }
    }

    protected void goUp() {
        if (adapter == null)
            return;

        if (adapter.isTaskRunning()) {
            Logger.w("pickfile", "click on item when adapter is listing file, skip");
            return;
        }

        // Moves to the parent of the current path, e.g. /sdcard/docs goes to /sdcard. If there is
        // no parent, as at "/", it falls back to the storage root.
        String curPath = adapter.getPath();
        File subFolder = new File(curPath);
        String parent = subFolder.getParent();
        if (TextUtils.isEmpty(parent)) {
            parent = BrowserSettings.sdCardPath;
        }
        adapter.refresh(parent);
        pathView.setText(parent);
    }

    /**
     * Handles taps on the button next to the path label: it opens the new-folder dialog unless a
     * listing is running.
     */
    final void onUpClicked() {
        if (adapter == null)
            return;

        if (adapter.isTaskRunning()) {
            Logger.w("pickfile", "click on item when adapter is listing file, skip");
            return;
        }

        showNewFolderDialog();
    }

    final void onConfigChanged() {
        // Recomputes the list height after a resize so the list stays at half the display height.
        Logger.i("pickfile", "onConfigurationChange");
        if (listView != null) {
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            if (params != null) {
                params.height = computeListHeight();
                listView.setLayoutParams(params);
            }
        }
    }

    public void setMode(int mode, String path) {
        // Does nothing until the dialog and adapter exist, and both are created in the
        // constructor.
        if (dialog == null || adapter == null)
            return;

        int oldMode = adapter.getMode();
        if (mode != oldMode) {
            // The title changes only when the mode does. The adapter reloads in every case, and
            // the label then shows the adapter's normalised path.
            dialog.setTitleText(titleFor(mode));
        }
        adapter.setModeAndLoad(mode, path);
        adapter.notifyDataSetChanged();
        pathView.setText(adapter.getPath());
        upButton.setVisibility(FileListAdapter.MODE_PICK_FOLDER == mode ? View.VISIBLE : View.GONE);
    }

    public void show() {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    public void dismissAll() {
        // The listing is cancelled first so that an AsyncTask cancelled this way skips
        // onPostExecute and doesn't fill a list that is being closed.
        if (adapter != null) {
            adapter.cancelListing();
        }

        if (PopupDialog.isDialogShowing(newFolderDialog)) {
            newFolderDialog.dismiss();
        }
        if (PopupDialog.isDialogShowing(confirmDialog)) {
            confirmDialog.dismiss();
        }
        if (PopupDialog.isDialogShowing(dialog)) {
            dialog.dismiss();
        }
    }

    private void applyTheme() {
        if (listView == null)
            return;

        ThemeManager manager = ThemeManager.getInstance();
        int bgColor = manager.getColor(R.color.file_picker_bg_color);
        Drawable divider = manager.getDrawable(R.drawable.horizontal_divider);
        Drawable selector = manager.getDrawable(R.drawable.list_selector);

        listView.setBackgroundColor(bgColor);
        listView.setCacheColorHint(bgColor);
        listView.setSelector(selector);
        listView.setDivider(divider);
    }

    /**
     * Both orientation branches use a ratio of 0.5, so the result is half the display height, e.g.
     * 1280 gives 640.
     */
    private int computeListHeight() {
        Display display = ((Activity)context).getWindowManager().getDefaultDisplay();

        int displayHeight = Browser.displayHeight(display);
        float ratio = 0.5f;
        int orientation = Browser.displayOrientation(display);

        switch (orientation) {
        case Surface.ROTATION_0:
        case Surface.ROTATION_180:
        default:
            ratio = 0.5f;
            break;
        case Surface.ROTATION_90:
        case Surface.ROTATION_270:
            ratio = 0.5f;
            break;
        }

        return (int) (displayHeight * ratio);
    }

    private void showNewFolderDialog() {
        // The input field and its dialog are created once and reused. Each time the dialog is
        // shown, old text and any error are cleared.
        if (nameInput == null) {
            nameInput = (EditText) LayoutInflater.from(context).inflate(R.layout.simple_text_input, null);
            nameInput.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.edit_text));
        }

        if (newFolderDialog == null) {
            Resources resources = context.getResources();
            DialogParams params = new DialogParams();
            params.title = resources.getString(R.string.file_picker_folder_name);
            params.selectedIcon = resources.getDrawable(R.drawable.icon);
            params.customView = nameInput;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.message = resources.getString(R.string.file_picker_calculating_dir_size);
            params.positiveButtonTextId = 1;
            params.positiveClickListener = new NewFolderConfirmListener(this);
            params.neutralButtonText = resources.getString(R.string.file_picker_cancel);
            params.neutralButtonTextId = 1;
            params.neutralClickListener = new NewFolderCancelListener(this);
            // ShowKeyboardListener opens the soft keyboard on the input once this dialog appears.
            params.showListener = new ShowKeyboardListener(this);

            newFolderDialog = new PopupDialog(context, params);
        }

        nameInput.setText("");
        nameInput.setError(null);
        newFolderDialog.show();
    }

    /**
     * Returns whether the new-folder dialog may close. It returns false after putting an error on
     * the input, which keeps the dialog open so the user can fix the name.
     */
    protected boolean createFolderFromInput() {
        boolean needDismiss = true;

        if (nameInput == null || adapter == null)
            return needDismiss;

        Resources resources = context.getResources();
        // The name is trimmed, so input of only spaces counts as empty.
        String folderName = nameInput.getText().toString().trim();

        if (TextUtils.isEmpty(folderName)) {
            nameInput.setError(resources.getString(R.string.file_picker_not_empty));
            needDismiss = false;
            return needDismiss;
        }

        String path = adapter.getPath();
        File parent = new File(path, folderName);
        // Only an existing directory is reported as a duplicate. A plain file with that name
        // reaches mkdir, which then fails and shows the create-failed error.
        if (parent.exists() && parent.isDirectory()) {
            nameInput.setError(resources.getString(R.string.file_picker_exist));
            needDismiss = false;
            return needDismiss;
        }

        if (BrowserUtils.isExternalStorageMounted(context)) {
            // mkdir creates a single level, so a name like a/b works only if a already exists. On
            // success the picker moves into the new folder.
            if (parent.mkdir()) {
                String newPath = parent.getAbsolutePath();
                adapter.refresh(newPath);
                pathView.setText(newPath);
            } else {
                nameInput.setError(resources.getString(R.string.file_picker_create_folder_failed));
                needDismiss = false;
            }
        } else {
            nameInput.setError(resources.getString(R.string.pick_file_no_sd));
            needDismiss = false;
        }

        return needDismiss;
    }

    /**
     * Only the main picker dialog gets this listener; the new-folder dialog does not.
     */
    public void setOnDismissListener(DialogInterface.OnDismissListener l) {
        if (dialog != null) {
            dialog.setOnDismissListener(l);
        }
    }

    public boolean isAnyDialogShowing() {
        return (PopupDialog.isDialogShowing(newFolderDialog)
                || PopupDialog.isDialogShowing(confirmDialog)
                || PopupDialog.isDialogShowing(dialog));
    }
}
