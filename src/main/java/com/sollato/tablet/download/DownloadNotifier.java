/*
 * Turns the download list into status bar notifications. update runs two passes over the same
 * collection. Active downloads (status 100 to 199, visibility not 2) are grouped by key into
 * DownloadGroup objects, rebuilt on every call, and posted as ongoing progress notifications.
 * Finished downloads with visibility 1 get a done notification under their own id. Every ongoing
 * group is posted under the single sharedNotificationId, which the first group posted claims and
 * which is released when its download stops being active or cancelNotification cancels it.
 * startTimes keeps the first-seen time per id so the time shown stays fixed across updates.
 */
package com.sollato.tablet.download;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.sollato.tablet.R;
import com.sollato.tablet.util.BrowserUtils;

import java.util.Collection;
import java.util.HashMap;

class DownloadNotifier {
    /**
     * The same id is used when the channel is created and in newBuilder, so the two must match.
     */
    private static final String CHANNEL_ID = "downloads";

    private Context context;
    private NotificationManager notificationManager;

    /**
     * Emptied at the start of each updateOngoing pass, so downloads that are no longer active drop
     * out of their groups.
     */
    private HashMap<String, DownloadGroup> groups;
    /**
     * Maps a group's notification id to the time it was first shown, so later rebuilds keep the
     * same "when".
     */
    private HashMap<Integer, Long> startTimes = new HashMap<Integer, Long>();

    // shared notification id for all ongoing download notifications
    private int sharedNotificationId = -1;

    /**
     * On Android 8 and later, the constructor registers a low-importance channel named by the
     * download string resource.
     */
    DownloadNotifier(Context context, DownloadSystem downloadSystem) {
        this.context = context;
        this.notificationManager =
                (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        groups = new HashMap<String, DownloadGroup>();
        // from Android 8 a notification shows only in a channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.download), NotificationManager.IMPORTANCE_LOW));
        }
    }

    /**
     * Binds the builder to the downloads channel where channels exist; older versions use the
     * constructor without a channel.
     */
    private Notification.Builder newBuilder() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, CHANNEL_ID) : new Notification.Builder(context);
    }

    /**
     * Update {@link NotificationManager} to reflect the given set of
     * {@link DownloadInfo}. Will publish ongoing, error, and finished states to
     * {@link NotificationManager}.
     */
    public void update(Collection<DownloadInfo> downloads) {
        // The ongoing pass runs first, so a shared id freed by a finished download is cancelled
        // before notifyCompleted can post that download's done notification under the same id.
        updateOngoing(downloads);
        notifyCompleted(downloads);
    }

    /**
     * Update all ongoing {@link Notification}, as requested by
     * {@link #update(Collection)}.
     */
    private void updateOngoing(Collection<DownloadInfo> downloads) {

        groups.clear();
        boolean sharedIdActive = false;
        for (DownloadInfo download : downloads) {
            if (!isActive(download))
                continue;
            // Stays true if any active download still carries the shared id, which decides below
            // whether that id must be released.
            sharedIdActive |= download.id == sharedNotificationId;

            DownloadGroup group;
            String key = download.key;
            long currentBytes = download.currentBytes;
            long totalBytes = download.totalBytes;
            long id = download.id; // the download file id in db
            String name = download.fileName;
            // A null or empty name is replaced here, which keeps names[0] non-null when it later
            // seeds a StringBuilder.
            if (null == name || name.length() == 0) {
                name = context.getResources().getString(R.string.download_unknown_filename);
            }

            // Only the first download seen for a key sets the group's id, key and title; later
            // ones only add bytes and a name. Example: downloads at 100 of 1000 bytes and 50 of
            // 500 bytes under one key give totals 1500 and 150 with count 2.
            if (groups.containsKey(key)) {
                group = groups.get(key);
                group.addItem(name, totalBytes, currentBytes);
            } else {
                group = new DownloadGroup();
                group.notificationId = (int) id;
                group.key = key;
                group.title = download.title;
                group.addItem(name, totalBytes, currentBytes);
                groups.put(key, group);
            }

            // A status of 196 on any member sets the queued-for-wifi message once; only
            // buildProgressNotification shows it, in place of the progress bar.
            if (download.status == 196
                    && group.errorMessage == null) {
                group.errorMessage =
                        context.getResources().getString(R.string.download_queued_for_wifi);
            }
        }
        // Once the download whose id the ongoing notification holds is no longer active, that
        // notification is cancelled (its done notification may then take that id), so the
        // ongoing one moves on to a running download's id.
        if (!sharedIdActive) {
            // Nothing is cancelled when no id has been claimed yet.
            if (-1 != sharedNotificationId) {
                notificationManager.cancel(sharedNotificationId);
            }
            sharedNotificationId = -1;
        }
        for (DownloadGroup group : groups.values()) {
            Notification notification = null;
            if (BrowserUtils.isSdkAtLeast14()) {
                notification = buildProgressNotification(group);
            } else {
                notification = buildRemoteProgressNotification(group);
            }
            if (null != notification) {
                try {
                    // The first group posted claims its own id as the shared one, and each later
                    // group is moved onto it, so every group posted in a pass uses that one id.
                    if (-1 == sharedNotificationId) {
                        sharedNotificationId = group.notificationId;
                    } else {
                        group.notificationId = sharedNotificationId;
                    }
                    notificationManager.notify(group.notificationId, notification);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds the ongoing notification with Notification.Builder: a warning icon when the group has
     * an error message, the names joined as the title, and either the error text or a progress
     * bar.
     */
    private Notification buildProgressNotification(DownloadGroup group) {
        final Notification.Builder builder = newBuilder();
        final boolean indeterminate = (-1 == group.downloadedBytes);
        final boolean multipleItems = group.count > 1;
        final boolean hasError = (group.errorMessage != null);
        builder.setSmallIcon(hasError ? android.R.drawable.stat_sys_warning
                : android.R.drawable.stat_sys_download);
        builder.setOngoing(true);
        // The lookup runs before updateOngoing swaps in the shared id, so the key is the id of the
        // download that opened the group.
        Long startTime = startTimes.get(group.notificationId);
        if (null == startTime) {
            startTime = System.currentTimeMillis();
            startTimes.put(group.notificationId, startTime);
        }
        builder.setWhen(startTime);

        StringBuilder namesText = new StringBuilder(group.names[0]);
        boolean showProgress = false;
        // Example: with count 5, the title is names[0], the separator, names[1], then the
        // others-left text formatted with 3.
        if (multipleItems) {
            namesText.append(context.getString(R.string.download_common_sep));
            namesText.append(group.names[1]);

            if (group.count > 2) {
                namesText.append(context.getString(R.string.download_multiple_others_left,
                        group.count - 2));
            }

        } else {
            // The title and the percentage text appear only for a single item; with an error, the
            // text set here is replaced below.
            if (!TextUtils.isEmpty(group.title)) {
                builder.setContentText(group.title);
                showProgress = true;
            }
        }

        builder.setContentTitle(namesText);
        if (hasError) {
            builder.setContentText(group.errorMessage);
        } else {
            // Example: a total of 5,000,000,000 and 2,500,000,000 done become 4,882,812 and
            // 2,441,406 after one shift, still 50%. A done value of -1 stays -1 under the shift,
            // so the bar remains indeterminate.
            long max = group.totalBytes;
            long done = group.downloadedBytes;
            // Sizes past an int are scaled down alike, so the bar keeps its share.
            while (max > Integer.MAX_VALUE) {
                max >>= 10;
                done >>= 10;
            }
            builder.setProgress(max > 0 ? (int) max : 0, max > 0 && done > 0 ? (int) done : 0,
                    indeterminate || max <= 0);
            if (showProgress) {
                // The percentage uses the unscaled byte counts; formatProgressText gives null when
                // the total is unknown.
                builder.setContentInfo(formatProgressText(context, group.totalBytes,
                        group.downloadedBytes));
            }
        }

        // An explicit broadcast to DownloadReceiver. Its data carries the id of the download that
        // opened the group, not the shared id.
        Intent intent = new Intent("com.sollato.tablet.download.action.DOWNLOAD_LIST");
        intent.setClassName("com.sollato.tablet", DownloadReceiver.class.getName());
        // uri of the download
        intent.setData(ContentUris.withAppendedId(DownloadContract.ALL_DOWNLOADS_URI,
                group.notificationId));
        intent.putExtra("multiple", multipleItems);

        // getBroadcast matches existing PendingIntents by action, data and component and ignores
        // extras, so the data URI is what keeps one download's intent apart from another's.
        builder.setContentIntent(PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_IMMUTABLE));
        // build() exists from API 16; earlier versions use getNotification().
        return BrowserUtils.isSdkAtLeast16() ? builder.build() : builder.getNotification();
    }

    /**
     * Builds the ongoing notification for platforms below API 14 from a RemoteViews layout. It has
     * a fixed download icon and the ongoing flag, and sets number to the item count when there are
     * several items.
     */
    private Notification buildRemoteProgressNotification(DownloadGroup group) {
        RemoteViews contentView;
        Notification notification = new Notification();
        notification.icon = android.R.drawable.stat_sys_download;
        notification.flags |= Notification.FLAG_ONGOING_EVENT;

        final boolean indeterminate = (-1 == group.downloadedBytes);
        final boolean multipleItems = group.count > 1;

        contentView = new RemoteViews("com.sollato.tablet", R.layout.status_bar_incoming_file);

        StringBuilder namesText = new StringBuilder(group.names[0]);
        if (multipleItems) {
            namesText.append(context.getString(R.string.download_common_sep));
            namesText.append(group.names[1]);
            notification.number = group.count;

            if (group.count > 2) {
                namesText.append(context.getString(R.string.download_multiple_others_left,
                        group.count - 2));
            }
        } else {
            contentView.setTextViewText(2131558617, group.title);
        }

        contentView.setTextViewText(R.id.title, namesText);
        contentView.setProgressBar(R.id.progress_bar, (int) group.totalBytes,
                (int) group.downloadedBytes, indeterminate);
        // The text comes from formatPercent and is empty when the total is unknown.
        contentView.setTextViewText(R.id.progress_text,
                formatPercent(group.totalBytes, group.downloadedBytes));

        notification.contentView = contentView;

        Intent intent = new Intent("com.sollato.tablet.download.action.DOWNLOAD_LIST");
        intent.setClassName("com.sollato.tablet", DownloadReceiver.class.getName());
        // uri of the download
        intent.setData(Uri.parse(DownloadContract.ALL_DOWNLOADS_URI + "/" + group.notificationId));
        intent.putExtra("multiple", multipleItems);
        notification.contentIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_IMMUTABLE);
        return notification;
    }

    /**
     * Truncates by integer division. Example: 250 of 1000 gives "25%" and 999 of 1000 gives "99%".
     * A total of zero or below gives an empty string, so it never divides by zero.
     */
    private String formatPercent(long max, long progress) {
        if (max <= 0) {
            return "";
        } else {
            long res = progress * 100 / max;
            return res + "%";
        }
    }

    /**
     * Update {@link NotificationManager} for any finished downloads.
     **/
    private void notifyCompleted(Collection<DownloadInfo> downloads) {
        // A done notification is posted again on every update while the download stays in the
        // list, replacing the previous one under the same id.
        for (DownloadInfo info : downloads) {
            if (isFinished(info)) {
                showDownloadNotification(info.id, info.fileName, info.status, info.destination,
                        info.lastModified);
            }
        }
    }

    /**
     * Package-private entry that builds and posts a done notification under the download id cast
     * to int; a failing notify is printed and not rethrown.
     */
    void showDownloadNotification(long id, String filename, int status, int destination, long when) {
        final Notification notification = buildDoneNotification(id, filename, status,
                destination, when);
        try {
            notificationManager.notify((int) id, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The tap action follows the outcome: an error status opens the download list, success opens
     * the file, and success with destination 5 opens the list instead.
     */
    private Notification buildDoneNotification(long id, String fileName, int status, int destination, long timestamp) {
        final Notification.Builder builder = newBuilder();
        builder.setSmallIcon(android.R.drawable.stat_sys_download_done);
        if (null == fileName || fileName.length() == 0) {
            fileName = context.getResources().getString(R.string.download_unknown_filename);
        }

        // Add the URI to the download's information
        final Uri uri = ContentUris.withAppendedId(DownloadContract.ALL_DOWNLOADS_URI, id);
        String caption;
        Intent intent;
        if (DownloadContract.isErrorStatus(status)) {
            // show the download list
            caption = context.getResources().getString(R.string.download_failed);
            intent = new Intent("com.sollato.tablet.download.action.DOWNLOAD_LIST");
        } else {
            caption = context.getResources().getString(R.string.download_success);
            if (destination != 5) {
                intent = new Intent("com.sollato.tablet.download.action.DOWNLOAD_OPEN");
            } else {
                // show the download list
                intent = new Intent("com.sollato.tablet.download.action.DOWNLOAD_LIST");
            }
        }

        intent.setClassName("com.sollato.tablet", DownloadReceiver.class.getName());
        intent.setData(uri);

        // The time shown is the download's timestamp, not the time of posting.
        builder.setWhen(timestamp);
        builder.setContentTitle(fileName);
        builder.setContentText(caption);
        builder.setContentIntent(PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_IMMUTABLE));

        // The delete intent fires when the user clears the notification. Its HIDE action and the
        // shared URI keep it distinct from the content intent.
        Intent hideIntent = new Intent("com.sollato.tablet.download.action.DOWNLOAD_HIDE");
        hideIntent.setClassName("com.sollato.tablet", DownloadReceiver.class.getName());
        hideIntent.setData(uri);
        builder.setDeleteIntent(PendingIntent.getBroadcast(context, 0, hideIntent,
                PendingIntent.FLAG_IMMUTABLE));
        return BrowserUtils.isSdkAtLeast16() ? builder.build() : builder.getNotification();
    }

    /**
     * Returns whether the download is active and should be shown as a
     * progress indication.
     */
    private boolean isActive(DownloadInfo info) {
        // Example: status 196 with visibility 0 counts as active; status 200, or visibility 2 at
        // any status, does not.
        return 100 <= info.status && info.status < 200
                && info.visibility != 2;
    }

    /**
     * Returns whether the download has finished and should be shown as a
     * notification.
     */
    private boolean isFinished(DownloadInfo info) {
        // Only visibility exactly 1 gets a done notification; any status from 200 up counts as
        // finished.
        return info.status >= 200
                && info.visibility == 1;
    }

    /**
     * Format the progress indicator from the current and total bytes when the
     * total is known.
     */
    private static String formatProgressText(Context context, long totalBytes, long currentBytes) {
        // Example: 300 of 1200 bytes passes 25 to the format string. The multiplication is done in
        // long before dividing.
        if (totalBytes <= 0) {
            return null;
        }
        int progress = (int) (currentBytes * 100 / totalBytes);
        return context.getString(R.string.download_progress, progress);
    }

    /**
     * Releasing the shared id here lets the next updateOngoing pass claim a fresh one from its
     * first group.
     */
    public void cancelNotification(int nid) {
        notificationManager.cancel(nid);
        if (nid == sharedNotificationId) {
            sharedNotificationId = -1;
        }
    }

}
