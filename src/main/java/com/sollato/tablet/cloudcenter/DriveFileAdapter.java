/*
 * Backs the activity's file list with GoogleDriveFile entries and draws one row per file in the
 * activity's accent color. DriveMessageHandler creates it once and calls setFiles with each loaded
 * list. Until the first setFiles the list is null and the adapter reports no rows.
 */
package com.sollato.tablet.cloudcenter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sollato.tablet.R;

import java.util.List;

class DriveFileAdapter extends BaseAdapter {

    final GoogleDriveActivity activity;
    private List<GoogleDriveFile> files;

    DriveFileAdapter(GoogleDriveActivity googleDriveActivity) {
        activity = googleDriveActivity;
    }

    @Override
    public Object getItem(int i) {
        return getFile(i);
    }

    /**
     * Keeps the given list itself rather than a copy, then tells attached views to redraw.
     */
    public void setFiles(List<GoogleDriveFile> filelist) {
        files = filelist;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return files == null ? 0 : files.size();
    }

    public GoogleDriveFile getFile(int i) {
        return files == null ? null : files.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0.
        return 0L;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewgroup) {
        View view1 = view;
        // Reuses a recycled row when the list view passes one; otherwise it inflates a new row
        // with no parent.
        if (view1 == null)
            view1 = LayoutInflater.from(activity).inflate(R.layout.drive_file_list_item, null);
        TextView textview = (TextView) view1.findViewById(R.id.list_file_name);
        TextView textview1 = (TextView) view1.findViewById(R.id.list_file_size);
        TextView textview2 = (TextView) view1.findViewById(R.id.list_file_date);
        textview.setTextColor(activity.accentColor);
        textview1.setTextColor(activity.accentColor);
        textview2.setTextColor(activity.accentColor);
        GoogleDriveFile file = getFile(i);
        textview.setText(file.getName(activity));
        textview1.setText(file.size);
        textview2.setText(activity.formatTimestamp(file.modifiedDate));
        // The row's tag holds its file, so click handlers can get the file back from the view.
        view1.setTag(file);
        return view1;
    }
}
