/*
 * Decides how much web database and app cache storage sites may use. The constructor derives a
 * fixed maxQuota from the file-system sizes. The two callbacks grant more space out of what
 * maxQuota leaves after totalUsedQuota and the app cache quota. When nothing is left, a callback
 * refuses and posts a throttled notification that opens website settings. Only
 * onReachedAppCacheQuota grows currentQuota, which also shrinks the room left for databases.
 */
package com.sollato.tablet.browser;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebStorage;

import com.sollato.tablet.R;
import com.sollato.tablet.activity.WebsiteSettingsActivity;

public class StorageQuotaManager {
    private final Context context;
    private final long maxQuota;
    private long currentQuota;
    private StorageStats storageStats;

    public StorageQuotaManager(Context context, StorageStats storageStats, CacheSizeProvider appCacheSizeProvider) {
        this.context = context;
        this.storageStats = storageStats;
        this.maxQuota = computeMaxQuota();
        // The app cache starts with a quarter of maxQuota, or the reported cache size if that is
        // larger; a maxQuota of 512 MB gives 128 MB.
        this.currentQuota = Math.max(this.maxQuota / 4, appCacheSizeProvider.getCacheSize());
    }

    public long getCurrentQuota() {
        return currentQuota;
    }

    private long computeMaxQuota() {
        long availableBytes = storageStats.getAvailableBytes();
        long totalBytes = storageStats.getTotalBytes();

        return computeQuota(totalBytes, availableBytes);
    }

    /**
     * Returns 0 for inconsistent sizes or for a quota under 1 MB. Otherwise it takes the smaller
     * of total/(2 << floor(log10(total in MB))) and half the available bytes, rounded up to a
     * whole MB. Example: total 1000 MB and available 500 MB give a divisor of 2 << 3 = 16, and
     * 62.5 MB is below 250 MB, so 62.5 MB rounds up to 63 MB. With a total of 16384 MB the divisor
     * is 2 << 4 = 32, giving 512 MB.
     */
    static long computeQuota(long totalBytes, long availableBytes) {
        if (totalBytes <= 0 || availableBytes <= 0 || availableBytes > totalBytes) return 0;

        long quota = (long)Math.min(
            // Use percentage of total size. Bigger storage, lower percentage.
            Math.floor(totalBytes / (2 << (int)Math.floor(Math.log10(totalBytes / 1024 / 1024)))),
            // Or use 50% of available storage.
            Math.floor(availableBytes / 2));

        // Less than 1 MB, save the trouble.
        if (quota < 1024 * 1024) return 0;

        // Round 'quota' up to a whole MB.
        return ((quota % (1024 * 1024) != 0L ? 1 : 0) + quota / (1024 * 1024)) * 1024 * 1024;
    }

    public void onExceededDatabaseQuota(String url,
                                        String databaseIdentifier,
                                        long currentQuota,
                                        long estimatedSize,
                                        long totalUsedQuota,
                                        WebStorage.QuotaUpdater quotaUpdater) {
        // The parameter currentQuota is this database's quota; this.currentQuota is the app cache
        // quota reserved out of maxQuota.
        long left = maxQuota - totalUsedQuota - this.currentQuota;

        // No more space left.
        if (0 >= left) {
            if (0 < totalUsedQuota) {
                this.showQuotaNotification();
            }
            quotaUpdater.updateQuota(currentQuota);
            return;
        }

        // A new database (quota 0) gets its estimated size if that fits in what is left, and 0
        // otherwise. An existing database grows by at most 1 MB, so 5 MB with 300 KB left becomes
        // 5 MB + 300 KB.
        if (0 == currentQuota) {
            if (left < estimatedSize) {
                // This site want too much space. Just say no.
                estimatedSize = 0;
            }
        } else {
            // Increase 'quota' by at most 1 MB.
            estimatedSize = currentQuota + Math.min(1024 * 1024, left);
        }

        quotaUpdater.updateQuota(estimatedSize);
    }

    public void onReachedAppCacheQuota(long requiredSize,
                                       long totalUsedQuota,
                                       WebStorage.QuotaUpdater quotaUpdater) {
        long left = maxQuota - totalUsedQuota - currentQuota;
        // We need some extra space, say 512 KB.
        long quotaIncrease = requiredSize + 512 * 1024;

        // A required size of 2 MB asks for 2.5 MB. Granting adds it to this.currentQuota; refusing
        // sets the quota to 0.
        if (left < quotaIncrease) {
            if (0 < totalUsedQuota) {
                this.showQuotaNotification();
            }
            quotaUpdater.updateQuota(0);
        } else {
            this.currentQuota += quotaIncrease;
            quotaUpdater.updateQuota(this.currentQuota);
        }
    }

    private void showQuotaNotification() {
        if (null == context) {
            return;
        }

        // lastNotificationTime is static, so all instances share one throttling window; -1 means
        // no notification has been posted yet.
        long intervalInMills = 5 * 60 * 1000;
        // Show at most one notification per interval.
        if (-1 == lastNotificationTime ||
            System.currentTimeMillis() - lastNotificationTime > intervalInMills) {
            String dTitle = context.getString(R.string.QuotaNotificationTitle);
            String dContent = context.getString(R.string.QuotaNotificationText);
            long when = System.currentTimeMillis();

            Intent intent = new Intent(context, WebsiteSettingsActivity.class);
            PendingIntent kIntent = PendingIntent.getActivity(context, 0, intent, 0);
            Notification notification = new Notification(android.R.drawable.stat_sys_warning, dTitle, when);
            notification.setLatestEventInfo(context, dTitle, dContent, kIntent);
            notification.flags |= Notification.FLAG_AUTO_CANCEL;

            NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (null != manager) {
                // The time is stamped only when a notification manager exists, so a missing
                // service does not start the window.
                lastNotificationTime = System.currentTimeMillis();
                manager.notify(1, notification);
            }
        }
    }

    private static long lastNotificationTime = -1;

    // Reset the lastNotificationTime: put it in the past so that a notification
    // is allowed 3 seconds from now.
    public static void resetNotificationTimer() {
        // showQuotaNotification compares with >, so the window opens just after those 3 s.
        lastNotificationTime = System.currentTimeMillis() - 5 * 60 * 1000 + 3000;
    }
}
