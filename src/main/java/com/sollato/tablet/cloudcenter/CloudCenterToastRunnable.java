/*
 * Shows text in a single long toast owned by the activity. The first run creates the toast and
 * later runs reuse it with setText, so new messages replace the current one instead of queuing.
 */
package com.sollato.tablet.cloudcenter;

import android.widget.Toast;

class CloudCenterToastRunnable implements Runnable {
    final CloudCenterActivity activity;
    final String text;

    CloudCenterToastRunnable(CloudCenterActivity activity, String text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public void run() {
        if (activity.toast == null) {
            activity.toast = Toast.makeText(activity.getApplicationContext(), text, 1);
        } else {
            activity.toast.setText(text);
        }
        activity.toast.show();
    }
}
