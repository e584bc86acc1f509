/*
 * Supplies the picker's ListView with the rows of one directory. loadPath normalises the requested
 * path and starts a ListFilesTask, which calls listFiles on a worker thread and then installs the
 * result in entries on the UI thread. In file mode the list has a parent row, folders and files;
 * in folder mode it has no files. selectedIndex marks the highlighted file row and is shared with
 * FilePickerDialog. loadColors must run before rows are drawn.
 */
package com.sollato.tablet.widget;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sollato.tablet.R;
import com.sollato.tablet.browser.BrowserSettings;
import com.sollato.tablet.util.BrowserUtils;
import com.sollato.tablet.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class FileListAdapter extends BaseAdapter {
    /**
     * The mode decides whether files are listed at all: in folder mode listFiles adds only the
     * parent row and directories.
     */
    public static final int MODE_PICK_FILE = 0;
    public static final int MODE_PICK_FOLDER = 1;

    /**
     * Holds the directory being listed. It is set before the listing starts, so getPath already
     * reports the new folder while its rows are still loading.
     */
    protected String path;
    /**
     * Null until the first listing finishes. On completion ListFilesTask replaces the whole list,
     * while the no-storage branch of loadPath fills it in place.
     */
    protected ArrayList<FileEntry> entries;
    /**
     * Only a PENDING or RUNNING task blocks loadPath from starting another listing.
     */
    protected AsyncTask<String, Void, ArrayList<FileEntry>> listTask;
    protected Context context;
    protected LayoutInflater inflater;
    /**
     * Holds the row index of the highlighted file, or -1 when none is highlighted.
     * FilePickerDialog sets it when a file row is tapped and reads it on confirm.
     */
    protected int selectedIndex;
    /**
     * This and the colour fields stay 0 until loadColors runs, so rows drawn before that get zero
     * padding and colour 0.
     */
    private int padding;
    private int normalColor;
    private int selectedColor;
    private int messageColor;
    private int selectedBackground;
    private int mode;

    public FileListAdapter(Context context, int mode, String path) {
        this.context = context;
        this.mode = mode;
        this.inflater = LayoutInflater.from(context);

        // Loading starts at once and finishes later, so until then getCount returns 0.
        loadPath(path);
    }

    public boolean isTaskRunning() {
        if (listTask == null)
            return false;

        AsyncTask.Status status = listTask.getStatus();

        // A finished task does not count, so the next load may start; with no task at all the
        // method returns false.
        return (AsyncTask.Status.PENDING == status || AsyncTask.Status.RUNNING == status);
    }

    public void refresh(String path) {
        setModeAndLoad(mode, path);
    }

    public void setModeAndLoad(int mode, String path) {
        this.mode = mode;
        loadPath(path);
    }

    public int getMode() {
        return mode;
    }

    public boolean isFileMode() {
        return MODE_PICK_FILE == mode;
    }

    public boolean isDirMode() {
        return MODE_PICK_FOLDER == mode;
    }

    protected void loadPath(String path) {
        // A request made during a listing is dropped, and path, entries and selection keep their
        // previous values.
        if (isTaskRunning()) {
            Logger.w("localfilepicker", "try to build file data, existing async task is running");
            return;
        }

        // Clears the selection so an index from the old folder can't highlight a row in the new
        // one.
        selectedIndex = -1;
        String filename = null;
        // With no external storage the list becomes a single message row, built synchronously. The
        // path is stored exactly as passed, and it may be null.
        if (!BrowserUtils.isExternalStorageMounted(context)) {
            FileEntry file = new FileEntry();
            file.name = context.getString(R.string.pick_file_no_sd);
            // message entry
            file.type = 0;
            if (entries == null) {
                entries = new ArrayList<FileEntry>();
            } else {
                entries.clear();
            }
            entries.add(file);
            this.path = path;

            notifyDataSetChanged();

            return;
        }

        // A null or missing path falls back to the storage root. A file path lists its parent and
        // remembers the file name so that row gets preselected, e.g. /sdcard/docs/a.txt lists
        // /sdcard/docs with a.txt highlighted.
        if (path == null) {
            this.path = BrowserSettings.sdCardPath;
        } else {
            File file = new File(path);
            if (!file.exists()) {
                this.path = BrowserSettings.sdCardPath;
            } else if (file.isDirectory()) {
                this.path = path;
            } else if (file.isFile()) {
                String parent = file.getParent();
                this.path = (parent == null ? BrowserSettings.sdCardPath : parent);
                filename = file.getName();
            }
        }

        listTask = new ListFilesTask(this);

        try {
            // The file name arrives in the task as params[0]; it is null when a directory was
            // requested.
            listTask.execute(filename);
        } catch(Exception e) {
            // If the task can't start, the listing runs on this thread so the list still fills.
            // listTask is cleared so that isTaskRunning reports false afterwards.
            e.printStackTrace();
            listTask = null;

            // just in case of any unexpected crash...
            entries = listFiles(filename);
            notifyDataSetChanged();
        }
    }

    /**
     * Called from ListFilesTask's worker thread and from the fallback in loadPath. It reads
     * this.path and mode, may set selectedIndex, and returns a new list without touching entries.
     */
    final ArrayList<FileEntry> listFiles(String filename) {
        Logger.i("localfilepicker", "list files in disk");

        ArrayList<FileEntry> entries = new ArrayList<FileEntry>();

        // The parent row comes first, but only when the parent exists and is readable, so a root
        // directory such as "/" gets none.
        if (isParentReadable(this.path)) {
            FileEntry up = new FileEntry();
            up.name = context.getString(R.string.pick_file_parent);
            // parent entry
            up.type = 4;
            entries.add(up);
        }

        File curFolder = new File(this.path);
        // If the current path is missing or is not a directory, the result holds only the parent
        // row, if there is one.
        if (!curFolder.exists() || !curFolder.isDirectory()) {
            return entries;
        }

        File[] files = curFolder.listFiles();
        // File.listFiles returns null when the directory can't be read, and that case is treated
        // the same way.
        if (files == null) {
            return entries;
        }

        List<File> fileList = Arrays.asList(files);
        // Arrays.asList is backed by the array, so the sort orders files in place: folders first,
        // then by name.
        Collections.sort(fileList, new FileComparator(this));

        for (File file : fileList) {
            if (file == null || !file.exists()) {
                continue;
            }

            FileEntry entry = new FileEntry();
            if (file.isDirectory()) {
                entry.name = file.getName();
                // folder entry
                entry.type = 3;

                entries.add(entry);
            } else if (file.isFile() && MODE_PICK_FILE == mode) {
                String name = file.getName();
                entry.name = name;
                // file entry
                entry.type = 1;

                entries.add(entry);
                if (!TextUtils.isEmpty(filename) && !TextUtils.isEmpty(name)
                        && filename.equals(name)) {
                    // position in the list, which may start with the parent entry
                    selectedIndex = entries.size() - 1;
                }
            }
        }

        return entries;
    }

    /**
     * Returns false for an empty path, for a path that doesn't exist, and for a path with no
     * parent directory.
     */
    private boolean isParentReadable(String path) {
        boolean canRead = false;

        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists()) {
                File parent = file.getParentFile();
                if (parent != null && parent.exists() && parent.isDirectory() && parent.canRead()) {
                    canRead = true;
                }
            }
        }

        return canRead;
    }

    public boolean cancelListing() {
        // Returns true when there is no task. Otherwise it returns the result of AsyncTask.cancel,
        // which is false if the task has already completed.
        return (listTask != null) ? listTask.cancel(true) : true;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    public String getPath() {
        return path;
    }

    /* BaseAdapter override methods */
    @Override
    public int getCount() {
        return entries == null ? 0 : entries.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null before the first listing. An index outside the list makes ArrayList throw.
        return entries == null ? null : entries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Views are recycled, so every known type below resets icon, padding and colour, which may
        // still come from another row.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.text_entry, parent, false);
        }

        // Only the selected row gets the highlight background; the others have theirs cleared.
        if (position == selectedIndex) {
            convertView.setBackgroundColor(selectedBackground);
        } else {
            convertView.setBackgroundDrawable(null);
        }

        TextView textView = (TextView) convertView.findViewById(R.id.textview);
        FileEntry entry = entries.get(position);

        String name = entry.name;
        int type = entry.type;

        textView.setText(name);
        // File, folder and parent rows share right-side padding and the selected-or-normal colour
        // rule, and differ only in icon. The message row has no icon, padding on every side, and
        // the message colour whether or not it is selected.
        switch (type) {
        case 1: // file
            textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.file, 0, 0, 0);
            textView.setPadding(0, 0, padding, 0);
            if (position == selectedIndex) {
                textView.setTextColor(selectedColor);
            } else {
                textView.setTextColor(normalColor);
            }
            break;
        case 3: // folder
            textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.folder, 0, 0, 0);
            textView.setPadding(0, 0, padding, 0);
            if (position == selectedIndex) {
                textView.setTextColor(selectedColor);
            } else {
                textView.setTextColor(normalColor);
            }
            break;
        case 4: // parent
            textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.folder_up, 0, 0, 0);
            textView.setPadding(0, 0, padding, 0);
            if (position == selectedIndex) {
                textView.setTextColor(selectedColor);
            } else {
                textView.setTextColor(normalColor);
            }
            break;
        case 0: // message
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            textView.setPadding(padding, padding, padding, padding);
            textView.setTextColor(messageColor);
            break;
        }

        return convertView;
    }

    /**
     * Resolves padding and colours once from resources. FilePickerDialog calls this right after
     * creating the adapter.
     */
    public void loadColors() {
        Resources resources = context.getResources();
        padding = resources.getDimensionPixelOffset(R.dimen.file_picker_padding_left);
        normalColor = resources.getColor(R.color.file_picker_text_color);
        selectedColor = resources.getColor(R.color.file_picker_text_color_selected);
        messageColor = resources.getColor(R.color.file_picker_no_sd_color);
        selectedBackground = resources.getColor(R.color.file_picker_selected_color);
    }
}
