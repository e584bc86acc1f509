/*
 * Dialog cancel listener that cancels its FileOperationTask with interruption allowed, so a
 * running background step may be interrupted.
 */
package com.sollato.tablet.download;

import android.content.DialogInterface;

class TaskCancelListener implements DialogInterface.OnCancelListener {
    final FileOperationTask task;
    TaskCancelListener(FileOperationTask task) {
        this.task = task;
    }
    @Override
    public void onCancel(DialogInterface dialog) {
        task.cancel(true);
    }
    
}
