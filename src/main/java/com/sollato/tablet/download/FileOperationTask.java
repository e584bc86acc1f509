/*
 * Runs one create-folder, rename or delete request off the UI thread while a cancellable progress
 * dialog is shown. onPreExecute queues the dialog, and doInBackground performs the FileOperation
 * and stores it in a field. onPostExecute then runs on the UI thread: it refreshes the dialog and
 * either reloads the fragment's folder or shows a failure toast.
 */
package com.sollato.tablet.download;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.sollato.tablet.R;
import com.sollato.tablet.util.BrowserUtils;
import com.sollato.tablet.util.Logger;
import com.sollato.tablet.widget.ProgressParams;

import java.io.File;

class FileOperationTask extends AsyncTask<FileOperation, Integer, Boolean> {
    final FileManagerFragment fragment;
    
    FileOperationTask(FileManagerFragment fragment) {
        this.fragment = fragment;
    }
    
    /**
     * Set in doInBackground and read in handleResult, which AsyncTask runs after the background
     * step, so it is non-null there.
     */
    private FileOperation operation;

    @Override
    protected Boolean doInBackground(FileOperation... params) {
        boolean ret = false;
        // Only the first parameter is used; any extra operations passed to execute are ignored.
        operation = params[0];
        String cur = operation.currentPath;
        String src = operation.sourceName;
        String target = operation.targetName;
        
        Logger.d("filemanagerfragment", "file operation=" + operation.type);
        Logger.d("filemanagerfragment", "cur=" + cur);
        Logger.d("filemanagerfragment", "src=" + src);
        Logger.d("filemanagerfragment", "target=" + target);
        
        switch (operation.type) {
            case 1: // create folder
                if (!TextUtils.isEmpty(cur) && !TextUtils.isEmpty(target)) {
                    File newNameFile = new File(cur, target);
                    // If an entry with the target name already exists, ret stays false and the
                    // user sees the failure toast.
                    if (!newNameFile.exists()) {
                        ret = newNameFile.mkdir();
                        Logger.d("filemanagerfragment", "file operation, create cur=" + cur 
                                + ", target=" + target
                                + ", ret=" + ret);
                    }
                }
                break;
                    
            case 2: // rename
                if (!TextUtils.isEmpty(cur) && !TextUtils.isEmpty(src) && !TextUtils.isEmpty(target)) {
                    File oldNameFile = new File(cur, src);
                    if (oldNameFile.exists()) {
                        File newNameFile = new File(cur, target);
                        try {
                            Logger.d("filemanagerfragment", "file operation, rename cur=" + cur 
                                    + ", src=" + src
                                    + ", target=" + target);
                            // renameTo signals failure by returning false rather than throwing,
                            // which leaves ret false.
                            ret = oldNameFile.renameTo(newNameFile);
                            Logger.d("filemanagerfragment", "file operation, rename ret=" + ret);
                        } catch(Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
                
            case 3: // delete
                if (!TextUtils.isEmpty(cur) && !TextUtils.isEmpty(src)) {
                    File srcFile = new File(cur, src);
                    if (srcFile.exists()) {
                        Logger.d("filemanagerfragment", "file operation, delete"
                                + ", cur=" + cur 
                                + ", src=" + src);
                        BrowserUtils.deleteRecursively(srcFile);
                        
                        // Success is reported as soon as the source existed and the recursive
                        // delete ran; the delete's outcome is not read here.
                        ret = true;
                    }
                }
                break;
        }
        
        // Unknown types and empty names fall through with false.
        return ret;
    }

    @Override
    protected void onPostExecute(Boolean ret) {
        handleResult(ret);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        
        ProgressParams params = new ProgressParams();
        params.message = fragment.activity.getString(R.string.working_for_file_operation);
        params.cancelable = true;
        // Cancelling the dialog cancels this task with interruption. AsyncTask then calls
        // onCancelled instead of onPostExecute, so handleResult does not run.
        params.cancelListener = new TaskCancelListener(this);
        fragment.activity.queueMenuDialog(params);
    }
    
    protected void handleResult(Boolean ret) {
        super.onPostExecute(ret);
        
        // Runs before the result check, so the progress dialog is updated on both success and
        // failure.
        fragment.activity.refreshMenuDialog();
        if (ret) {
            switch (operation.type) {
                case 1:
                case 2:
                case 3:
                    fragment.refresh();
                    break;
            }
        } else {
            fragment.activity.showToast(R.string.file_operation_fail);
        }
    }
}
