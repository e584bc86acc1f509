/*
 * Lists a directory off the UI thread for FileListAdapter. doInBackground calls the adapter's
 * listFiles on a worker thread, and onPostExecute installs the rows on the UI thread.
 */
package com.sollato.tablet.widget;

import android.os.AsyncTask;

import com.sollato.tablet.util.Logger;

import java.util.ArrayList;

class ListFilesTask extends AsyncTask<String, Void, ArrayList<FileEntry>> {
    final FileListAdapter adapter;

    ListFilesTask(FileListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    protected ArrayList<FileEntry> doInBackground(String... params) {
        return listFilesInBackground(params);
    }

    @Override
    protected void onPostExecute(ArrayList<FileEntry> result) {
        publishResult(result);
    }

    protected ArrayList<FileEntry> listFilesInBackground(String... params) {
        // loadPath always passes exactly one argument: a file name to preselect, or null.
        String filename = params[0];

        Logger.i("localfilepicker", "AsyncTask.doInBackground, list files, filename=" + filename);

        ArrayList<FileEntry> entries = adapter.listFiles(filename);

        return entries;
    }

    protected void publishResult(ArrayList<FileEntry> result) {
        // This runs on the UI thread from onPostExecute, so the adapter's rows are replaced and
        // redrawn there and never on the worker thread.
        super.onPostExecute(result);

        adapter.entries = result;
        adapter.notifyDataSetChanged();
    }
}
