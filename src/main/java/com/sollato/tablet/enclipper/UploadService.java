/*
 * Runs note uploads in the background. Each start command launches an UploadTask with the incoming
 * intent, unless the previous task has not yet finished. The service tells ProcessManager when it
 * is created and when it is destroyed. The session created in onCreate and the noteStoreClient
 * field are package-visible.
 */
package com.sollato.tablet.enclipper;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import com.sollato.tablet.browser.ProcessManager;
import com.sollato.tablet.util.Logger;
import com.evernote.client.oauth.android.EvernoteSession;
import com.evernote.edam.notestore.NoteStore;

public class UploadService extends Service {

    private UploadTask uploadTask;
    EvernoteSession session;
    NoteStore.Client noteStoreClient;

    @Override
    public IBinder onBind(Intent intent) {
        Logger.info("upsvr", "UploadService.onBind");
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public void onCreate() {
        Logger.info("upsvr", "UploadService.onCreate");
        super.onCreate();

        ProcessManager.startEvernoteUploadService();

        session = EvernoteSession.init(this, "YOUR_CONSUMER_KEY", "YOUR_CONSUMER_SECRET",
                "www.evernote.com", null);
    }

    @Override
    public void onDestroy() {
        Logger.info("upsvr", "UploadService.onDestroy");

        super.onDestroy();

        ProcessManager.stopEvernoteUploadService(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.info("upsvr", "UploadService.onStartCommand");

        if (uploadTask == null || AsyncTask.Status.FINISHED == uploadTask.getStatus()) {
            uploadTask = new UploadTask(this);
            uploadTask.execute(intent);
        } else {
            Logger.warn("upsvr", "upload note task is running, skip");
        }

        // START_NOT_STICKY means the system does not recreate the service after its process is
        // killed unless a new start request arrives.
        return START_NOT_STICKY;
    }
}
