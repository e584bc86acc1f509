/*
 * Shows a long toast with the given text, reusing the activity's single Toast so a new message
 * replaces the text on screen instead of queuing another toast.
 */
package com.sollato.tablet.cloudcenter;

import android.widget.Toast;

class ToastRunnable implements Runnable {
    final GoogleDriveActivity activity;
    final String message;
    
    ToastRunnable(GoogleDriveActivity googledriveactivity, String s) {
        activity = googledriveactivity;
        message = s;
    }

    @Override
    public void run() {
        if (activity.toast == null) {
            activity.toast = Toast.makeText(activity.getApplicationContext(), message, Toast.LENGTH_LONG);
        } else {
            activity.toast.setText(message);
        }
        activity.toast.show();
    }
}
