/*
 * Runs bookmark synchronization in the background when started with the sync action, and reports
 * progress to registered callbacks. startSync launches a SyncTask unless one is running. runSync
 * holds a partial wake lock while performSyncSteps builds a SyncSession, picks an ordered list of
 * steps from the stored account version, and runs them until one throws StageStopException. The
 * session sits in a volatile field so cancelSession can read it from another thread. Static
 * helpers let other components request a sync, optionally only when the last stored request is
 * old.
 */
package com.sollato.tablet.firefoxsync;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.sollato.tablet.browser.Browser;
import com.sollato.tablet.browser.ProcessManager;
import com.sollato.tablet.firefoxsync.account.AccountServer;
import com.sollato.tablet.firefoxsync.account.ClipboardSyncStep;
import com.sollato.tablet.firefoxsync.account.ProfileSyncStep;
import com.sollato.tablet.firefoxsync.account.SearchSyncStep;
import com.sollato.tablet.util.BrowserUtils;
import com.sollato.tablet.util.Logger;

import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;

public class FirefoxSyncService extends Service {
    private static final String TAG = "fxsync-service";
    /**
     * Set only while performSyncSteps runs, and null otherwise.
     */
    private volatile SyncSession syncSession;
    private SyncTask syncTask;
    /**
     * Updated on every sync request, including requests that arrive while a task runs, and passed
     * to each new SyncTask.
     */
    long lastSyncRequest;
    private SyncNotifier notifier;
    /**
     * Number of outstanding binds. broadcastSyncError treats zero as no bound client.
     */
    AtomicInteger bindCount = new AtomicInteger(0);

    private final SyncServiceBinder binder = new SyncServiceStub(this);
    /**
     * Receivers of the started, finished and error broadcasts. RemoteCallbackList drops entries
     * whose process dies.
     */
    RemoteCallbackList<SyncCallback> callbacks = new RemoteCallbackList<SyncCallback>();

    @Override
    public void onCreate() {
        super.onCreate();
        ProcessManager.startFxSync();
        // The service can start before any activity of the process, for example from a stale
        // sync request.
        SyncPreferences.init(this);
        Logger.info(TAG, "FirefoxSyncService.onCreate");
        notifier = new SyncNotifier(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.info(TAG, "FirefoxSyncService.onStartCommand");
        dispatchAction(parseAction(intent));
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Only an intent carrying the sync action maps to ACTION_SYNC. A null intent, which the system
     * can pass when it restarts the service, maps to ACTION_UNKNOWN.
     */
    private int parseAction(Intent intent) {
        int action = ACTION_UNKNOWN;
        if (null != intent && "com.sollato.tablet.firefoxsync.action.SYNC".equals(intent.getAction())) {
            action = ACTION_SYNC;
        }
        return action;
    }

    private void dispatchAction(int action) {
        switch (action) {
        case ACTION_SYNC:
            startSync();
            break;
        case ACTION_UNKNOWN:
        default:
            // Unknown starts only log state, and the bind count is logged as a boolean.
            Logger.info(TAG, "exec ACTION_UNKNOWN"
                    + ", syncing=" + isSyncRunning()
                    + ", bind count=" + (0 != bindCount.get()));
            break;
        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        Logger.info(TAG, "FirefoxSyncService.onBind, intent=" + intent);
        bindCount.incrementAndGet();
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logger.info(TAG, "FirefoxSyncService.onUnbind, intent=" + intent);
        bindCount.decrementAndGet();
        boolean rebindOnReturn = super.onUnbind(intent);
        return rebindOnReturn;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.info(TAG, "FirefoxSyncService.onDestroy");
        ProcessManager.stopFxSync(this);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void startSync()
    {
        // A request during a running task only records the time and does not queue a second run.
        if (isSyncRunning()) {
            lastSyncRequest = System.currentTimeMillis();
            Logger.info(TAG, "firefox sync task is running, mLastSyncRequest=" + lastSyncRequest);
        }
        else {
            lastSyncRequest = System.currentTimeMillis();
            syncTask = new SyncTask(this, lastSyncRequest);
            // On Honeycomb and later, execute uses AsyncTask's serial executor, so the thread pool
            // is chosen explicitly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                syncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            } else {
                syncTask.execute(new Void[0]);
            }
        }
    }

    final boolean isSyncRunning() {
        return BrowserUtils.isTaskRunning(syncTask);
    }

    final void cancelSession() {
        // Reads the volatile field once, since performSyncSteps may null it between the check and
        // the call.
        SyncSession session = syncSession;
        if (null != session) {
            session.cancel();
        }
    }

    final StageStopException runSync() {
        Logger.info(TAG, "FirefoxSyncService.executeSync");
        // Lowers the calling thread's priority, so this is meant for a worker thread.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

        PowerManager powerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "BoatFirefoxSync");
        // Keeps the CPU awake during the steps. The lock is released once performSyncSteps
        // returns, with or without a StageStopException.
        wakeLock.acquire();

        StageStopException ret = performSyncSteps();
        if (null != ret && ret.isRetryable()) {
        }

        if (null != wakeLock) {
            wakeLock.release();
        }

        return ret;
    }

    private StageStopException performSyncSteps() {
        StageStopException ret = null;
        syncSession = new SyncSession(this);
        try {
            ArrayList<SyncStep> syncSteps = createSyncSteps(this, syncSession);
            // Steps run in list order, each through onStart, onRun and onFinish. The first
            // StageStopException skips the remaining steps and becomes the return value.
            for (SyncStep step : syncSteps) {
                step.onStart();
                step.onRun();
                step.onFinish();
            }
        } catch (StageStopException stop) {
            ret = stop;
            Logger.error(TAG, ret.toString(), ret);
        }
        // The session is closed and cleared whether the steps completed or stopped.
        syncSession.close();
        syncSession = null;
        return ret;
    }

    /**
     * Returns an empty list for any version other than 1 or 2, and then no step runs. Both
     * versions start with the account check and end with the collection, meta, key, bookmark
     * download, upload and meta-update steps.
     */
    private ArrayList<SyncStep> createSyncSteps(Context context, SyncSession session) throws StageStopException {
        ArrayList<SyncStep> steps = new ArrayList<SyncStep>();
        SyncPreferences prefs = SyncPreferences.getInstance();
        int version = prefs.getVersion();
        switch (version) {
        case 1:
            SyncCredentials credentials = new SyncCredentials();
            credentials.serverUrl = prefs.getAuthUrl();
            credentials.account = prefs.getAccountName();
            credentials.password = prefs.getAccountPassword();
            credentials.syncKey = prefs.getAccountKey();

            try {
                // A failure deriving the user name aborts with code 0 before any step is created.
                credentials.userName = SyncCrypto.getInstance().encodeAccountName(credentials.account);
            } catch (GeneralSecurityException e) {
                throw new StageStopException(0, e);
            }

            session.setCredentials(version, credentials);

            steps.add(new AccountCheckStep(context, session));

            steps.add(new ClusterUrlStep(context, session));

            steps.add(new InfoCollectionsStep(context, session));

            steps.add(new MetaGlobalStep(context, session));

            steps.add(new CryptoKeysStep(context, session));

            steps.add(new BookmarkDownloadStep(context, session));

            steps.add(new BookmarkUploadStage(context, session));

            steps.add(new UpdateMetaGlobalStage(context, session));
            break;
        case 2:
            String stateLabel = prefs.getAccountStateLabel();
            String accountState = prefs.getAccountState();
            AccountServer server = null;
            try {
                server = AccountServer.fromJson(accountState);
            } catch (JSONException e) {
                throw new StageStopException(0, e);
            } catch (InvalidKeySpecException e) {
                throw new StageStopException(0, e);
            } catch (NoSuchAlgorithmException e) {
                throw new StageStopException(0, e);
            }

            session.setAccountServer(version, server);

            steps.add(new AccountCheckStep(context, session));

            // The state label adds steps: engaged adds clipboard, search and profile; cohabiting
            // adds search and profile; married adds only profile. Any other label adds none.
            if ("engaged".equals(stateLabel)) {
                steps.add(new ClipboardSyncStep(context, session));
                steps.add(new SearchSyncStep(context, session));
                steps.add(new ProfileSyncStep(context, session));
            } else if ("cohabiting".equals(stateLabel)) {
                steps.add(new SearchSyncStep(context, session));
                steps.add(new ProfileSyncStep(context, session));
            } else if ("married".equals(stateLabel)) {
                steps.add(new ProfileSyncStep(context, session));
            }

            steps.add(new InfoCollectionsStep(context, session));

            steps.add(new MetaGlobalStep(context, session));

            steps.add(new CryptoKeysStep(context, session));

            steps.add(new BookmarkDownloadStep(context, session));

            steps.add(new BookmarkUploadStage(context, session));

            steps.add(new UpdateMetaGlobalStage(context, session));
            break;
        }
        return steps;
    }

    final void broadcastSyncStarted() {
        // beginBroadcast must be paired with finishBroadcast. A RemoteException from one callback
        // is only logged, so the remaining callbacks are still called.
        final int N = callbacks.beginBroadcast();
        for (int i = 0; i < N; i++) {
            try {
                callbacks.getBroadcastItem(i).onSyncStarted();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        callbacks.finishBroadcast();
    }

    final void broadcastSyncFinished() {
        final int N = callbacks.beginBroadcast();
        for (int i = 0; i < N; i++) {
            try {
                callbacks.getBroadcastItem(i).onSyncFinished();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        callbacks.finishBroadcast();
    }

    final void broadcastSyncError(int code, String desc) {
        final int N = callbacks.beginBroadcast();
        for (int i = 0; i < N; i++) {
            try {
                callbacks.getBroadcastItem(i).onSyncError(code, desc);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        callbacks.finishBroadcast();

        int binded = bindCount.get();
        // Shows the auth notification only for code 401 while bindCount is 0. With any client
        // bound, the callbacks alone report the error.
        if (0 == binded && 401 == code) {
            Logger.info(TAG, "try to send notif when sync failed due to auth, binded=" + binded);
            notifier.showAuthErrorNotification();
        } // else we don't need a notification
    }

    /**
     * Requests a sync only for an owned product with an account and auto sync enabled, and only
     * when the stored last request is at least 600000 ms away from now. Math.abs also treats a
     * stored time more than ten minutes in the future as stale. A request 5 minutes ago gives
     * 300000, so nothing happens.
     */
    public static void requestSyncIfStale(Context context) {
        if (!Browser.isProductOwned(Browser.firefoxProduct)) {
            return;
        }

        final SyncPreferences prefs = SyncPreferences.getInstance();
        if (prefs.isAccountMissing()) {
            return;
        }

        if (!prefs.isAutoSync()) {
            return;
        }

        long lastSyncRequest = prefs.getLastSyncRequest();
        long now = System.currentTimeMillis();
        if (Math.abs(now-lastSyncRequest) < 600000L) {
            return;
        }
        requestSync(context);
    }

    /**
     * onStartCommand handles the intent. If the service is already running, this only triggers
     * another startSync.
     */
    public static void requestSync(Context context) {
        if (!Browser.isProductOwned(Browser.firefoxProduct)) {
            return;
        }

        Intent intent = new Intent(context, FirefoxSyncService.class);
        intent.setAction("com.sollato.tablet.firefoxsync.action.SYNC");
        context.startService(intent);
    }

    private static final int ACTION_UNKNOWN = 0;
    private static final int ACTION_SYNC = 1;
}
