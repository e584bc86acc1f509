package com.sollato.tablet.download;

import android.app.Service;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import com.sollato.tablet.browser.ProcessManager;
import com.sollato.tablet.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Runs the downloads of the provider. Each change of the table makes it read all rows again on
 * its own thread: pending rows (190, or 192 left over from a killed process) whose control is 0
 * get a Downloader, and the notifier gets the whole list. It stops itself once nothing runs.
 */
public class DownloadService extends Service {
    private DownloadSystem system;
    private DownloadNotifier notifier;
    private HandlerThread thread;
    private Handler handler;
    private ContentObserver observer;
    private final HashMap<Long, Downloader> running = new HashMap<Long, Downloader>();
    /**
     * Ids the notifier showed in the last pass.
     */
    private HashSet<Long> shownIds = new HashSet<Long>();
    private volatile int lastStartId;

    private final Runnable updateTask = new Runnable() {
        @Override
        public void run() {
            updateFromProvider();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.d("downloadservice", "DownloadService.onCreate");
        ProcessManager.startDownloadService();
        system = new DownloadSystemImpl(this);
        notifier = new DownloadNotifier(this, system);
        thread = new HandlerThread("DownloadService");
        thread.start();
        handler = new Handler(thread.getLooper());
        observer = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange) {
                scheduleUpdate();
            }
        };
        getContentResolver().registerContentObserver(DownloadContract.CONTENT_URI, true, observer);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        lastStartId = startId;
        scheduleUpdate();
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        Logger.d("downloadservice", "DownloadService.onDestroy");
        getContentResolver().unregisterContentObserver(observer);
        thread.quit();
        super.onDestroy();
        ProcessManager.stopDownloadService(this);
    }

    private void scheduleUpdate() {
        handler.removeCallbacks(updateTask);
        handler.post(updateTask);
    }

    void onDownloaderDone(Downloader downloader) {
        synchronized (running) {
            running.remove(downloader.info.id);
        }
        scheduleUpdate();
    }

    private void updateFromProvider() {
        ArrayList<DownloadInfo> downloads = new ArrayList<DownloadInfo>();
        boolean busy;
        HashSet<Long> shown = new HashSet<Long>();
        // Read under the lock: a downloader writes its end before it leaves running, so a row
        // read here as pending is not one that has just ended.
        synchronized (running) {
            Cursor c = getContentResolver().query(DownloadContract.CONTENT_URI, null, null, null,
                    "_id");
            if (c != null) {
                try {
                    while (c.moveToNext()) {
                        downloads.add(DownloadInfo.read(c, getPackageName()));
                    }
                } finally {
                    c.close();
                }
            }
            for (DownloadInfo info : downloads) {
                boolean pending = info.status == 190 || info.status == 192;
                if (pending && info.control == 0 && !running.containsKey(info.id)) {
                    Downloader downloader = new Downloader(this, system, info);
                    running.put(info.id, downloader);
                    system.startThread(new DownloaderThread(downloader));
                }
                if (info.visibility != 2 && (info.status < 200 || info.visibility == 1)) {
                    shown.add(info.id);
                }
            }
            busy = !running.isEmpty();
        }

        notifier.update(downloads);
        // take down what the notifier showed before and no longer does: rows deleted, or
        // finished ones the user has opened or dismissed
        shownIds.removeAll(shown);
        for (Long id : shownIds) {
            notifier.cancelNotification(id.intValue());
        }
        shownIds = shown;

        if (!busy) {
            stopSelfResult(lastStartId);
        }
    }
}
