/*
 * Cancels the fragment's restore task when the progress dialog is cancelled, interrupting its
 * worker thread. It shows the terminated toast only when cancel reports success.
 */
package com.sollato.tablet.activity;

import android.content.DialogInterface;

import com.sollato.tablet.R;
import com.sollato.tablet.util.Logger;

class RestoreCancelListener implements DialogInterface.OnCancelListener {
    final RestoreFragment fragment;

    RestoreCancelListener(RestoreFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (fragment.restoreTask != null) {
            Logger.debug("restore", "cancel async task, status=" + fragment.restoreTask.getStatus());
            // cancel returns false if the task has already finished or been cancelled, so no toast
            // appears in that case.
            boolean result = fragment.restoreTask.cancel(true);
            Logger.debug("restore", "cancel async task, result="+result);
            if (result)
                fragment.activity.showToastResource(R.string.toast_terminated_restore);
        }
    }
}
