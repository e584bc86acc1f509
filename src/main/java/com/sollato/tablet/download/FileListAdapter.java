/*
 * Backs the file manager list with the entries of the last FileListResult and the folder it
 * listed. setFileListResult swaps in the new entries and notifies the view; getView inflates or
 * reuses a row and fills in the icon, the name and the current text color. containsName tests a
 * name against the entries shown, and getCurrentPath exposes the folder for a reload.
 */
package com.sollato.tablet.download;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollato.tablet.R;
import com.sollato.tablet.theme.BoatTheme;

import java.util.ArrayList;

/**
 * Rows of the file manager: one per entry of the last FileListResult, with its icon and name.
 */
public class FileListAdapter extends BaseAdapter {
    private final DownloadPage page;
    private String currentPath;
    private ArrayList<FileEntry> files = new ArrayList<FileEntry>();
    /**
     * Taken from resources at construction and replaced by applyTheme; rows pick it up the next
     * time getView runs.
     */
    private int textColor;

    public FileListAdapter(DownloadPage page) {
        this.page = page;
        textColor = page.getResources().getColor(R.color.dialog_text);
    }

    /**
     * A null result (loader reset) empties the list but keeps the path, so a refresh reloads the
     * same folder.
     */
    public void setFileListResult(FileListResult result) {
        if (result == null) {
            files = new ArrayList<FileEntry>();
        } else {
            currentPath = result.path;
            // A result without entries becomes an empty list, so getCount and containsName never
            // see null.
            files = result.files != null ? result.files : new ArrayList<FileEntry>();
        }
        notifyDataSetChanged();
    }

    public String getCurrentPath() {
        return currentPath;
    }

    /**
     * Compares ignoring case, since the storage file systems usually do.
     */
    public boolean containsName(String name) {
        for (FileEntry fe : files) {
            // E.g. Photo.JPG matches photo.jpg; each entry's name must be non-null.
            if (fe.name.equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    public void applyTheme(BoatTheme theme) {
        // No notifyDataSetChanged here, so rows already on screen keep the old color until they
        // are redrawn.
        textColor = theme.getColor(R.color.dialog_text);
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public Object getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it changes whenever the list does.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // A recycled row is reused as it is; only icon, text and color are reset below.
        if (row == null) {
            row = LayoutInflater.from(page).inflate(R.layout.download_file_item, parent, false);
        }
        FileEntry fe = files.get(position);
        ((ImageView) row.findViewById(R.id.download_icon)).setImageDrawable(fe.icon);
        TextView name = (TextView) row.findViewById(R.id.download_filename);
        name.setText(fe.name);
        name.setTextColor(textColor);
        return row;
    }
}
