/*
 * Shows and cancels the notification raised when sync authentication fails; tapping it opens
 * UIUpdatePasswordActivity once. Both methods use NOTIFICATION_ID, so cancelNotification removes
 * the notice that showAuthErrorNotification posted, and posting again replaces it.
 */
package com.sollato.tablet.firefoxsync;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.sollato.tablet.R;
import com.sollato.tablet.util.Logger;

public class SyncNotifier {

    /**
     * Used by both notify and cancel; changing it between the two calls would leave the posted
     * notice on screen.
     */
    public static int NOTIFICATION_ID = 0;

    private Context context;
    private NotificationManager notificationManager;

    public SyncNotifier(Context context) {
        this.context = context;
        this.notificationManager = (NotificationManager) this.context
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void showAuthErrorNotification() {
        Logger.log("fxsyncnotif",
                "FirefoxSyncNotification.sendAuthErrorNotification");
        long when = System.currentTimeMillis();

        Context applicationContext = context.getApplicationContext();
        CharSequence contentTitle = context
                .getString(R.string.firefoxsync_notification_authfailed_title);
        CharSequence contentText = context
                .getString(R.string.firefoxsync_notification_authfailed_content);

        Intent notificationIntent = new Intent(applicationContext,
                UIUpdatePasswordActivity.class);

        // NEW_TASK is required because the activity is started from a context that is not an
        // activity.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_ONE_SHOT lets the intent fire only once. A repeat tap needs a fresh notification.
        // Android 12 and later refuse a pending intent that does not say whether it is mutable.
        PendingIntent contentIntent = PendingIntent.getActivity(
                applicationContext, 0, notificationIntent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        Notification notification;
        // The channel is registered on every show; registering an id that already exists creates
        // no duplicate and only updates its name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android 8 and later drop a notification that names no channel.
            notificationManager.createNotificationChannel(new NotificationChannel("fxsync",
                    context.getString(R.string.fxsync_notification_channel),
                    NotificationManager.IMPORTANCE_DEFAULT));
            // This channel id must match the "fxsync" id registered just above.
            notification = new Notification.Builder(applicationContext, "fxsync")
                    .setSmallIcon(R.drawable.firefoxsync_error).setWhen(when)
                    .setContentTitle(contentTitle).setContentText(contentText)
                    .setContentIntent(contentIntent).build();
        } else {
            // Set the info for the views that show in the notification panel.
            notification = new Notification.Builder(applicationContext)
                    .setSmallIcon(R.drawable.firefoxsync_error).setWhen(when)
                    .setTicker(contentTitle)
                    .setContentTitle(contentTitle).setContentText(contentText)
                    .setContentIntent(contentIntent).build();
        }

        // Send the notification.
        notificationManager.notify(NOTIFICATION_ID, notification);
    }

    public void cancelNotification() {
        // Does nothing when the notice was already dismissed.
        notificationManager.cancel(NOTIFICATION_ID);
    }

}
