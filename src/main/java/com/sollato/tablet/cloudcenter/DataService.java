/*
 * Backs up and restores bookmark data against the Drive app-data folder as an Android service, and
 * looks up the file lists and revisions those jobs need. Bound clients and start intents post
 * requests to the handler as messages. doBackup, doRestore and doLoadRestoreFileList then either
 * launch an AsyncTask or, while a job of another kind is running, queue a PendingTask that
 * runPendingTask later takes from the head of the queue. taskState, the task fields and
 * pendingTasks are shared by these paths, and results go out through the registered IDataCallback
 * list or, with no listener, as a progress message. Account, mode, timestamps and remote file ids
 * live in one preferences file reached through the static helpers, and stopSelfIfNeeded stops the
 * service only when no task is counted and no client is bound.
 */
package com.sollato.tablet.cloudcenter;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.sollato.tablet.R;
import com.sollato.tablet.activity.RestoreImporter;
import com.sollato.tablet.bookmark.BookmarkFolder;
import com.sollato.tablet.bookmark.BookmarkManager2;
import com.sollato.tablet.browser.ProcessManager;
import com.sollato.tablet.util.BrowserUtils;
import com.sollato.tablet.util.Logger;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.google.api.services.drive.model.Revision;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class DataService extends Service {
    /**
     * Values of Message.what posted to handler. Backup and restore requests are sent with a 200 ms
     * delay, and a new backup message replaces any backup message still queued.
     */
    private static final int MSG_BACKUP_BOOKMARK = 1;
    private static final int MSG_RESTORE_BY_USER = 2;
    private static final int MSG_SET_ACCOUNT = 3;
    private static final int MSG_LOAD_FILE_LIST = 4;
    private static final int MSG_PROGRESS_POPUP = 5;

    /**
     * Codes kept in PendingTask.action and passed as pendingAction to the recovery notification
     * and callbacks. runPendingTask maps each code to one doBackup or doRestore call, and
     * ACTION_NONE maps to nothing.
     */
    private static final int ACTION_NONE = 0;
    private static final int ACTION_BACKUP = 1;
    private static final int ACTION_BACKUP_AUTO = 2;
    private static final int ACTION_RESTORE = 3;
    private static final int ACTION_RESTORE_AUTO = 4;

    /**
     * Values of taskState. doBackup and doRestore set one of the busy values right after launching
     * a task. checkTaskState moves back to STATE_IDLE only once the current task reports
     * isCancelled.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_BACKING_UP_MANUAL = 1;
    private static final int STATE_BACKING_UP_AUTO = 2;
    private static final int STATE_RESTORING_MANUAL = 3;
    private static final int STATE_RESTORING_AUTO = 4;

    /**
     * Intent actions that onStartCommand dispatches on. Other actions, and intents with no action,
     * do nothing.
     */
    private static final String ACTION_USER_RECOVERY_AUTH = "user_recovery_auth";
    private static final String ACTION_AUTO_BACKUP = "auto_backup";
    private static final String ACTION_AUTO_RESTORE = "auto_restore";
    private static final String ACTION_CANCEL_ALL = "cancel_all";

    /**
     * 10 * 60000 = 600000 ms. autoRestoreIfNeeded needs at least this gap since the stored try
     * time before it starts another automatic restore.
     */
    private final static long TEN_MINS = 10 * 60000;

    /**
     * getBackupDataFiles, isBackupFile and findRemoteFile tell the app-data files apart by
     * comparing against these MIME strings.
     */
    private final static String AUTO_BACKUP_MIME_TYPE = "application/b-bs-a";
    private final static String MANUAL_BACKUP_MIME_TYPE = "application/b-bs-m";
    private final static String METADATA_MIME_TYPE = "application/b-bs-metadata";

    /**
     * Extra keys that carry the recovery intent, pending action and account from the auth
     * notification through onStartCommand on to CloudCenterActivity.
     */
    private final static String KEY_PENDING_INTENT = "intent";
    private final static String KEY_PENDING_ACTION = "pending_action";
    private final static String KEY_ACCOUNT_NAME = "account";

    /**
     * Key in the default shared preferences, not in the data_center file used by getPrefs, so
     * resetAccount leaves this value in place.
     */
    public static final String PREF_DRIVE_ROOT_URL = "drive_root_url";

    /**
     * Shared Gson instance that getMetaData uses to parse metadata JSON into a string map.
     */
    public static final Gson gson = new GsonBuilder().create();

    // google driver services
    Drive driveService;
    /**
     * Created in onCreate with the drive.appdata scope. driveService is built only after an
     * account name has been selected on it.
     */
    GoogleAccountCredential credential;
    String accountName;

    /**
     * Local file that every BackupTask is given. It is set once in onCreate, under the app's files
     * directory.
     */
    private String backupFilePath;
    /**
     * The latest task of each kind is kept so that later requests can check its status, take it
     * over or cancel it.
     */
    private BackupTask backupTask;
    private SetAccountTask downloadTask;
    private RestoreTask restoreTask;
    private LoadListTask listTask;
    Toast toast;

    /**
     * Clients registered for progress. Each notify method walks them between beginBroadcast and
     * finishBroadcast, and the two calls must always be paired, even when no client is registered.
     */
    final RemoteCallbackList<IDataCallback> callbacks
            = new RemoteCallbackList<IDataCallback>();
    /**
     * taskAccountCount is the number of tasks reported through adjustTaskAccount, and boundCount
     * tracks onBind and onUnbind. Together they decide whether stopSelfIfNeeded stops the service.
     */
    private AtomicInteger taskAccountCount = new AtomicInteger(0);
    private AtomicInteger boundCount = new AtomicInteger(0);
    /**
     * FIFO of deferred requests. Because doBackup and doRestore merge into an existing entry, the
     * queue holds at most one backup entry and one restore entry.
     */
    private ArrayList<PendingTask> pendingTasks = new ArrayList<PendingTask>();
    /**
     * Which kind of task is believed to be running. It is read and written by doBackup, doRestore
     * and checkTaskState.
     */
    int taskState = STATE_IDLE;

    private Handler handler = new DataServiceHandler(this);

    private final DataServiceStub binder = new DataServiceBinder(this);

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.debug("ds", "Dataservice oncreate ....." + this);
        backupFilePath = getFilesDir() + "/Bookmarks&Speedial.html";
        credential = GoogleAccountCredential.usingOAuth2(getApplicationContext(),
                Collections.singleton("https://www.googleapis.com/auth/drive.appdata"));
        // This local shadows the field. With no saved account, driveService stays null, so manual
        // backup and restore, and the file list, report error code -7.
        String accountName = getAccount(this);
        if (accountName != null) {
            credential.setSelectedAccountName(accountName);
            driveService = buildDriveService();
            this.accountName = accountName;
        }
        // Paired with ProcessManager.stopCloudService in onDestroy.
        ProcessManager.startCloudService();
    }


    /**
     * The Drive client for the credential's account. Its root URL is the default preference
     * PREF_DRIVE_ROOT_URL, e.g. "http://127.0.0.1:8080/" for a local drive server, or the real
     * service's when that is unset.
     */
    Drive buildDriveService() {
        // If the key has never been written, the library's Drive.DEFAULT_ROOT_URL is used.
        String rootUrl = PreferenceManager.getDefaultSharedPreferences(this)
                .getString(PREF_DRIVE_ROOT_URL, Drive.DEFAULT_ROOT_URL);
        return new Drive.Builder(AndroidHttp.newCompatibleTransport(), new GsonFactory(),
                credential).setRootUrl(rootUrl).build();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.debug("ds", "Dataservice onDestroy---------" + this);
        // Unregisters every callback, so a broadcast after destroy reaches no client.
        callbacks.kill();
        ProcessManager.stopCloudService(this);
    }

    @Override
    public void unbindService(ServiceConnection conn) {
        // catch the exception
        try {
            super.unbindService(conn);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system passes a null intent when it restarts a sticky service. In that case no
        // action runs and the service only stays alive.
        String action =  ((intent == null) ? null : intent.getAction());
        Logger.debug("ds", "onStartCommand action = " + action);
        if (!TextUtils.isEmpty(action)) {
            if (action.equals(ACTION_AUTO_BACKUP)) {
                sendBackupMessage(true);
            } else if (action.equals(ACTION_AUTO_RESTORE)) {
                // An automatic restore carries no file or revision id. Both reach RestoreTask as
                // null.
                sendRestoreMessage(null, null, true);
            } else if (action.equals(ACTION_USER_RECOVERY_AUTH)) {
                // Defaults to -1 when the notification intent had no pending action.
                int act = intent.getIntExtra(KEY_PENDING_ACTION, -1);
                Intent i = intent.getParcelableExtra(KEY_PENDING_INTENT);
                String account = intent.getStringExtra(KEY_ACCOUNT_NAME);
                Logger.debug("ds", "start CloudCenterActivity --------pendingAction = " + act + " pendingIntent = " + i + " account = " + account);
                // A PendingIntent cannot open the activity directly from a service context without
                // a task, so FLAG_ACTIVITY_NEW_TASK is added before the recovery data is
                // forwarded.
                Intent recovery = new Intent(this, CloudCenterActivity.class);
                if (i != null) {
                    recovery.putExtra(KEY_PENDING_INTENT, i);
                }
                if (account != null) {
                    recovery.putExtra(KEY_ACCOUNT_NAME, account);
                }
                recovery.putExtra(KEY_PENDING_ACTION, act);
                recovery.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.startActivity(recovery);
                stopSelfIfNeeded();
            } else if (action.equals(ACTION_CANCEL_ALL)) {
                Logger.debug("ds", "cancelling all task...");
                // Only tasks that have not finished are cancelled. cancel(true) also interrupts a
                // worker thread that is blocked in network I/O.
                if (backupTask != null && backupTask.getStatus() != AsyncTask.Status.FINISHED) {
                    backupTask.cancel(true);
                }
                if (restoreTask != null && restoreTask.getStatus() != AsyncTask.Status.FINISHED) {
                    restoreTask.cancel(true);
                }
                if (listTask != null && listTask.getStatus() != AsyncTask.Status.FINISHED) {
                    listTask.cancel(true);
                }
                // Dropping the queue keeps runPendingTask from restarting work after a cancel.
                pendingTasks.clear();
                // cancel the notification
                NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
                // Same id that showAuthErrorNotification uses, so this removes any pending sign-in
                // notification.
                nm.cancel(getClass().hashCode());
                notifyTaskCancelled();
                stopSelfIfNeeded();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Runs only when an account is saved and auto mode is 0. The stored mode defaults to 2, so
     * nothing is backed up automatically until saveAutoMode(context, 0) has been called.
     */
    public static void autoBackupIfNeeded(Context context) {
        String accountName = getAccount(context);
        Logger.debug("ds", "autoBackupIfNeed start account = " + accountName);
        if (accountName != null) {
            int auto = getAutoMode(context);
            Logger.debug("ds", "autoBackupIfNeed auto = " + auto);
            if (auto == 0) {
                startAutoBackup(context);
            }
        }
    }

    public static void startAutoBackup(Context context) {
        Logger.debug("ds", "autoBackup start ---");
        Intent intent = new Intent(context, DataService.class);
        intent.setAction(ACTION_AUTO_BACKUP);
        context.startService(intent);
    }

    /**
     * Starts an automatic restore when an account is saved, auto mode is 0 and at least TEN_MINS
     * have passed since the stored try time. With the default try time of 0, the first check
     * always passes. With a try time of 1,000,000 and now at 1,500,000, delta is 500,000 <
     * 600,000, so nothing starts. This method does not update the try time itself.
     */
    public static void autoRestoreIfNeeded(Context context) {
        String accountName = getAccount(context);
        long tryTime = getAutoRestoreTryTime(context);
        Logger.debug("ds", "autoRestoreIfNeed start account = " + accountName + " retry time = " + tryTime);
        if (accountName != null) {
            int auto = getAutoMode(context);
            Logger.debug("ds", "autoRestoreIfNeed auto = " + auto);
            if (auto == 0) {
                long now = System.currentTimeMillis();
                long delta = now - tryTime;
                Logger.debug("ds", "autoRestoreIfNeed delta = " + delta + " ten minute = " + TEN_MINS);
                if (delta >= TEN_MINS) {
                    startAutoRestore(context);
                }
            }
        }
    }

    public static void startAutoRestore(Context context) {
        Logger.debug("ds", "autoRestore start ---");
        Intent intent = new Intent(context, DataService.class);
        intent.setAction(ACTION_AUTO_RESTORE);
        context.startService(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The system calls onBind once per distinct intent and hands the cached binder to later
        // clients, so this counts bindings by intent rather than by client.
        boundCount.incrementAndGet();
        Logger.debug("ds", "onBind mBoundingAccount = " + boundCount.get());
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning the default (false) means onRebind is not called when a client binds again.
        boundCount.decrementAndGet();
        Logger.debug("ds", "onUnbind mBoundingAccount = " + boundCount.get());
        return super.onUnbind(intent);
    }

    /**
     * Signs in the account on the main thread, through startDownloadTask.
     */
    public void setAccountName(String account) {
        Message msg = handler.obtainMessage();
        msg.what = MSG_SET_ACCOUNT;
        msg.obj = account;
        handler.sendMessage(msg);
    }

    /**
     * Only one SetAccountTask runs at a time. A call made while one is still running is dropped,
     * along with its account name.
     */
    public void startDownloadTask(String name) {
        if ((downloadTask == null) || downloadTask.getStatus() == AsyncTask.Status.FINISHED) {
            downloadTask = new SetAccountTask(this);
            // On API 11 and later, execute() runs tasks one after another on a serial executor.
            // The thread pool lets this task run alongside backup, restore and list tasks.
            if (BrowserUtils.isSdkAtLeast11()) {
                downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, name);
            } else {
                downloadTask.execute(name);
            }
        }
    }

    /**
     * A manual backup request, sent with auto false.
     */
    public void scheduleBackup() {
        sendBackupMessage(false);
    }

    /**
     * arg1 carries the auto flag (1 or 0). Removing queued backup messages first means calls
     * within 200 ms collapse into the last one. For example, an auto call followed 50 ms later by
     * a manual call sends a single message with arg1 = 0.
     */
    private void sendBackupMessage(boolean auto) {
        Logger.debug("ds", "sendBackupMsg  auto = " + auto);
        Message msg = handler.obtainMessage();
        msg.arg1 = auto ? 1 : 0;
        msg.what = MSG_BACKUP_BOOKMARK;

        handler.removeMessages(MSG_BACKUP_BOOKMARK);
        handler.sendMessageDelayed(msg, 200);
    }

    /**
     * Starts a backup when idle. While a backup is running, a manual request takes over the
     * running task. Otherwise the request is queued as a PendingTask. Without a Drive client, only
     * a manual request reports error -7.
     */
    void doBackup(boolean auto) {
        if (driveService == null) {
            if (!auto) {
                notifyBackupError(-7);
            }
            return;
        }

        // A cancelled task must not keep the state busy, so the state is refreshed before it is
        // read.
        checkTaskState();
        Logger.debug("ds", "doBackup mTaskRunningState = " + taskState + " auto = " + auto);
        switch (taskState) {
            case STATE_BACKING_UP_AUTO:
            case STATE_BACKING_UP_MANUAL:
                // A manual request attaches to the running backup instead of starting a second
                // one. The task is made non-silent, and clients get onDone, followed by
                // onCancelled when backupTask.isEnabled() is false.
                if (!auto) {
                    Logger.debug("ds", "take charge the running backup task!!!");
                    backupTask.setSilent(auto);
                    notifyBackupStarted();
                    if (!backupTask.isEnabled()) {
                        notifyFinished();
                    }
                    return;
                }
                // An auto request during a backup falls through and is queued, so another backup
                // runs after the current one.
                break;
            case STATE_RESTORING_AUTO:
            case STATE_RESTORING_MANUAL:
                break;
            case STATE_IDLE:
            default:
                Logger.info("ds", "start backuping task to google driver");
                backupTask = new BackupTask(this);
                backupTask.setSilent(auto);
                if (BrowserUtils.isSdkAtLeast11()) {
                    backupTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, backupFilePath);
                } else {
                    backupTask.execute(backupFilePath);
                }
                // The state is set only after the task is launched, and it records whether the run
                // was automatic.
                taskState = auto ? STATE_BACKING_UP_AUTO: STATE_BACKING_UP_MANUAL;
                return;
        }

        // Merges into an existing backup entry, so the queue holds at most one. A manual request
        // upgrades an auto entry. For example, [RESTORE_AUTO, BACKUP_AUTO] plus a manual backup
        // becomes [RESTORE_AUTO, BACKUP].
        boolean found = false;
        for (int i = 0; i < pendingTasks.size(); i++) {
            int act = pendingTasks.get(i).action;
            Logger.debug("ds", "doBackup mPendingTaskList action = " + act);
            if (act == ACTION_BACKUP_AUTO || act == ACTION_BACKUP) {
                if (!auto) {
                    pendingTasks.get(i).action = ACTION_BACKUP;
                }
                found = true;
            }
        }

        Logger.debug("ds", "doBackup mPendingTaskList found = " + found);
        if (!found) {
            PendingTask task = new PendingTask();
            task.action = auto ? ACTION_BACKUP_AUTO : ACTION_BACKUP;
            pendingTasks.add(task);
        }
    }

    /**
     * With canceled true, the queued backup message and pending entries whose action is exactly
     * ACTION_BACKUP are dropped, and ACTION_BACKUP_AUTO entries stay. With false, the running task
     * is cancelled, and taskState clears on the next checkTaskState.
     */
    void cancelBackup(boolean canceled) {
        Logger.debug("ds", "cancelBackup pending = " + canceled);
        boolean cancelled = false;
        if (canceled) {
            handler.removeMessages(MSG_BACKUP_BOOKMARK);
            cancelled = removePendingTasks(ACTION_BACKUP);
        } else {
            if (backupTask != null) {
                cancelled = backupTask.cancel(true);
            }
        }

        Logger.debug("ds", "cancelBackup cancelled = " + cancelled);
    }

    public void scheduleRestore(String mimeType, String path) {
        sendRestoreMessage(mimeType, path, false);
    }

    /**
     * The first two arguments are stored as the entry's fileId and revisionId. Unlike backups,
     * queued restore messages are not removed first, so each call delivers its own message.
     */
    private void sendRestoreMessage(String mimeType, String path, boolean auto) {
        Logger.debug("ds", "sendRestoreMsg  fileId = " + mimeType + " revisionId = " + path + " auto = " + auto);
        DriveFileEntry request = new DriveFileEntry();
        request.fileId = mimeType;
        request.revisionId = path;
        request.auto = auto;

        Message msg = handler.obtainMessage();
        msg.obj = request;
        msg.what = MSG_RESTORE_BY_USER;

        handler.sendMessageDelayed(msg, 200);
    }

    /**
     * Mirrors doBackup for restores. The file and revision ids are handed to RestoreTask, or kept
     * on the queued PendingTask.
     */
    final void doRestore(String mimeType, String path, boolean auto) {
        if (driveService == null) {
            if (!auto) {
                notifyRestoreError(-7);
            }
            return;
        }

        checkTaskState();
        Logger.debug("ds", "restore mTaskRunningState = " + taskState + " auto = " + auto);
        switch (taskState) {
            case STATE_BACKING_UP_AUTO:
            case STATE_BACKING_UP_MANUAL:
                break;
            case STATE_RESTORING_AUTO:
            case STATE_RESTORING_MANUAL:
                // A manual request takes over the running restore. Clients get onEmpty, followed
                // by onCancelled when restoreTask.isEnabled() is false.
                if (!auto) {
                    Logger.debug("ds", "take charge the running restore task!!!");
                    restoreTask.setSilent(auto);
                    notifyRestoreStarted();
                    if (!restoreTask.isEnabled()) {
                        notifyFinished();
                    }
                    return;
                }
                break;
            case STATE_IDLE:
            default:
                restoreTask = new RestoreTask(this);
                restoreTask.setSilent(auto);
                if (BrowserUtils.isSdkAtLeast11()) {
                    restoreTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mimeType, path);
                } else {
                    restoreTask.execute(mimeType, path);
                }
                // The state is set only after the task is launched, and it records whether the run
                // was automatic.
                taskState = auto ? STATE_RESTORING_AUTO: STATE_RESTORING_MANUAL;
                return;
        }

        // The queue holds at most one restore entry. A manual request upgrades a queued auto
        // entry and replaces its fileId and revisionId with the new ones.
        boolean found = false;
        for (int i = 0; i < pendingTasks.size(); i++) {
            int act = pendingTasks.get(i).action;
            Logger.debug("ds", "mPendingTaskList action = " + act);
            if (act == ACTION_RESTORE_AUTO || act == ACTION_RESTORE) {
                if (!auto) {
                    pendingTasks.get(i).action = ACTION_RESTORE;
                    pendingTasks.get(i).fileId = mimeType;
                    pendingTasks.get(i).revisionId = path;
                }
                found = true;
            }
        }

        Logger.debug("ds", "mPendingTaskList found = " + found);
        if (!found) {
            PendingTask task = new PendingTask();
            task.action = auto ? ACTION_RESTORE_AUTO : ACTION_RESTORE;
            task.fileId = mimeType;
            task.revisionId = path;
            pendingTasks.add(task);
        }
    }

    /**
     * With canceled true, the queued restore messages and pending entries whose action is exactly
     * ACTION_RESTORE are dropped, and auto entries stay. With false, the running restore task is
     * cancelled.
     */
    void cancelRestore(boolean canceled) {
        Logger.debug("ds", "cancelRestore pending = " + canceled);
        boolean cancelled = false;
        if (canceled) {
            handler.removeMessages(MSG_RESTORE_BY_USER);
            cancelled = removePendingTasks(ACTION_RESTORE);
        } else {
            if (restoreTask != null) {
                cancelled = restoreTask.cancel(true);
            }
        }

        Logger.debug("ds", "cancelRestore cancelled = " + cancelled);
    }

    /**
     * Posted with no delay and without removing earlier requests. doLoadRestoreFileList keeps
     * repeats from starting a second task.
     */
    public void requestLoadFileList() {
        handler.sendEmptyMessage(MSG_LOAD_FILE_LIST);
    }

    public void cancelLoadFileList() {
        // Drops requests that have not been handled yet, then cancels a running list task. The
        // cancel result is only logged.
        handler.removeMessages(MSG_LOAD_FILE_LIST);
        if (listTask != null) {
            boolean cancelled = listTask.cancel(true);
            Logger.debug("ds", "cancelLoadFileList cancelled = " + cancelled);
        }
    }

    /**
     * Unlike backup and restore, there is no auto flag here, so a missing Drive client is always
     * reported as -7.
     */
    final void doLoadRestoreFileList() {
        if (driveService == null) {
            notifyLoadListError(-7);
            return;
        }

        Logger.debug("ds", "doLoadRestoreFileList mLoadListAsyncTask status: "
                + ((listTask == null) ? "null" : listTask.getStatus()));

        // A task that was cancelled but has not yet reached FINISHED is replaced rather than
        // reused, so a new request after cancelLoadFileList always starts fresh work.
        if ((listTask == null) || listTask.getStatus() == AsyncTask.Status.FINISHED || listTask.isCancelled()) {
            // create a new task
            listTask = new LoadListTask(this);
            if (BrowserUtils.isSdkAtLeast11()) {
                listTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                listTask.execute();
            }
        } else {
            // A load is already running, so clients are told through onLoginRequired instead of a
            // second task being started.
            notifyLoadListStarted();
        }
    }

    /**
     * Sends onClose to every registered client. A RemoteException from a client that has died is
     * printed, and the loop goes on to the next client.
     */
    private void notifyTaskCancelled() {
        int N = callbacks.beginBroadcast();
        for (int i=0; i<N; i++) {
            try {
                callbacks.getBroadcastItem(i).onClose();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        callbacks.finishBroadcast();
    }

    /**
     * Sends onDone to every registered client.
     */
    final void notifyBackupStarted() {
        int N = callbacks.beginBroadcast();
        for (int i=0; i<N; i++) {
            try {
                callbacks.getBroadcastItem(i).onDone();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        callbacks.finishBroadcast();
    }

    /**
     * Sends onStatus(error) to each client. With no client registered, a localized backup-failure
     * text is shown as a progress message instead. finishBroadcast still runs when the count is
     * zero.
     */
    void notifyBackupError(int error) {
        int N = callbacks.beginBroadcast();
        if (N > 0) {
            for (int i=0; i<N; i++) {
                try {
                    callbacks.getBroadcastItem(i).onStatus(error);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        } else {
            String err = getString(R.string.cloud_error_backup, getString(R.string.cloud_msg_not_available));
            sendProgressMessage(err);
        }

        callbacks.finishBroadcast();
    }

    /**
     * Sends onEmpty to every registered client.
     */
    final void notifyRestoreStarted() {
        int N = callbacks.beginBroadcast();
        for (int i=0; i<N; i++) {
            try {
                callbacks.getBroadcastItem(i).onEmpty();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        callbacks.finishBroadcast();
    }

    /**
     * Sends onWarning(error) to each client. With no client registered, it falls back to a
     * restore-failure progress message.
     */
    void notifyRestoreError(int error) {
        int N = callbacks.beginBroadcast();
        if (N > 0) {
            for (int i=0; i<N; i++) {
                try {
                    callbacks.getBroadcastItem(i).onWarning(error);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        } else {
            String err = getString(R.string.cloud_error_restore, getString(R.string.cloud_msg_not_available));
            sendProgressMessage(err);
        }
        callbacks.finishBroadcast();
    }

    final void notifyLoadListStarted() {
        int N = callbacks.beginBroadcast();
        for (int i=0; i<N; i++) {
            try {
                callbacks.getBroadcastItem(i).onLoginRequired();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        callbacks.finishBroadcast();
    }

    /**
     * List errors go only to registered clients and have no fallback message.
     */
    void notifyLoadListError(int error) {
        int N = callbacks.beginBroadcast();
        for (int i=0; i<N; i++) {
            try {
                callbacks.getBroadcastItem(i).onLoadFailed(error);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        callbacks.finishBroadcast();
    }

    /**
     * Hands the recovery intent and action to each client through startIntent.
     */
    void notifyRecoveryIntent(Intent intent, int pendingAction) {
        Logger.debug("ds", "notifyUserRecoveryException action = " + pendingAction);
        int N = callbacks.beginBroadcast();
        for (int i=0; i<N; i++) {
            try {
                callbacks.getBroadcastItem(i).startIntent(intent, pendingAction);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        callbacks.finishBroadcast();
    }

    /**
     * Hands the account and action to each client through onError.
     */
    void notifyRecoveryAccount(String account, int pendingAction) {
        Logger.debug("ds", "notifyUserRecoveryException action = " + pendingAction);
        int N = callbacks.beginBroadcast();
        for (int i=0; i<N; i++) {
            try {
                callbacks.getBroadcastItem(i).onError(pendingAction, account);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        callbacks.finishBroadcast();
    }

    /**
     * Sends onCancelled to every registered client.
     */
    final void notifyFinished() {
        int N = callbacks.beginBroadcast();
        for (int i=0; i<N; i++) {
            try {
                callbacks.getBroadcastItem(i).onCancelled();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        callbacks.finishBroadcast();
    }

    void sendAuthNotificationForIntent(Intent intent, int pendingAction) {
        showAuthErrorNotification(intent, null, pendingAction);
    }

    void sendAuthNotificationForAccount(String account, int pendingAction) {
        showAuthErrorNotification(null, account, pendingAction);
    }

    /**
     * Posts one notification that starts this service with ACTION_USER_RECOVERY_AUTH when tapped.
     * The title uses the backup text only for ACTION_BACKUP. Any other action, ACTION_BACKUP_AUTO
     * included, gets the restore text.
     */
    private void showAuthErrorNotification(Intent intent, String account, int pendingAction) {
        Logger.debug("ds", "sendAuthErrorNotification pendingAction = " + pendingAction);
        // construct the Notification object.
        Context appContext = getApplicationContext();
        String tickerText = (pendingAction == ACTION_BACKUP)?
                getString(R.string.cloud_error_backup, getString(R.string.bm_msg_cloud_not_available)) :
                getString(R.string.cloud_error_restore, getString(R.string.bm_msg_cloud_not_available));
        String contentText = getString(R.string.cloud_msg_need_login);

        Intent recovery = new Intent(appContext, DataService.class);
        recovery.setAction(ACTION_USER_RECOVERY_AUTH);
        if (intent != null) {
            recovery.putExtra(KEY_PENDING_INTENT, intent);
        }
        if (account != null) {
            recovery.putExtra(KEY_ACCOUNT_NAME, account);
        }
        recovery.putExtra(KEY_PENDING_ACTION, pendingAction);
        // Request code 0 with FLAG_UPDATE_CURRENT keeps a single PendingIntent whose extras are
        // replaced by the latest call. Android 12 and later require a mutability flag.
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, recovery,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // From Android 8 a notification is shown only on a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not add a second channel, so running
            // this on every notification is harmless.
            nm.createNotificationChannel(new NotificationChannel("cloud_center",
                    getString(R.string.cloud_center_title), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(this, "cloud_center");
        } else {
            builder = new Notification.Builder(this);
        }
        Notification note = builder.setSmallIcon(R.drawable.cloud_small)
                .setTicker(tickerText)
                .setContentTitle(tickerText)
                .setContentText(contentText)
                .setContentIntent(pendingIntent)
                .build();
        // The notification is removed once the user taps it.
        note.flags |= Notification.FLAG_AUTO_CANCEL;

        // One fixed id means a new auth notification replaces the previous one instead of
        // stacking.
        nm.cancel(getClass().hashCode());
        nm.notify(getClass().hashCode(), note);
    }

    /**
     * Every increment must be matched by a decrement. Otherwise hasTaskRunning stays true and
     * stopSelfIfNeeded never stops the service.
     */
    void adjustTaskAccount(boolean plus) {
        if (plus) {
            taskAccountCount.incrementAndGet();
        } else {
            taskAccountCount.decrementAndGet();
        }

        Logger.debug("ds", "changeTaskAccount " + taskAccountCount.get());
    }

    public boolean hasTaskRunning() {
        return (taskAccountCount.get() > 0);
    }

    final void stopSelfIfNeeded() {
        Logger.debug("ds", "stopSelfIfNeed hasTaskRunning() = " + hasTaskRunning() + " mBoundingAccount = " + boundCount.get());
        // Both counts must be zero. A bound client or a counted task keeps the service alive.
        if (!hasTaskRunning() && boundCount.get() == 0) {
            stopSelf();
        }
    }

    /**
     * Downloads the file's content from its download URL and parses it as JSON into a
     * string-to-string map. A null file returns null without a request.
     */
    HashMap<String, String> getMetaData(File file) throws IOException {
        if (file == null) return null;
        HttpResponse resp =
                driveService.getRequestFactory().buildGetRequest(new GenericUrl(file.getDownloadUrl()))
                        .execute();
        String metadata = readStream(resp.getContent());
        Logger.debug("ds", "getMetaData success!!! ");
        Type t = new MetaDataTypeToken(this).getType();
        HashMap<String, String> map = ((HashMap<String, String>)gson.fromJson(metadata, t));
        return map;
    }

    /**
     * Joins lines with no separator, so "a\nb" becomes "ab". The platform default charset is used.
     * The reader, and with it the stream, is closed even when reading fails.
     */
    public static String readStream(InputStream is) throws IOException {
        BufferedReader br = null;
        StringBuilder sb = new StringBuilder();
        String line;

        try {
            br = new BufferedReader(new InputStreamReader(is));
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
        } finally {
            if (br != null) {
                br.close();
            }
        }
        return sb.toString();
    }

    /**
     * Runs the head of the queue and returns true for any action other than ACTION_NONE. An empty
     * queue returns false. The head stays in the list during the do call and is removed only
     * afterwards.
     */
    final boolean runPendingTask() {
        Logger.debug("ds", "runPendingTaskIfHas mPendingTaskList size = " + pendingTasks.size());
        boolean has = false;
        if (pendingTasks.size() > 0) {
            PendingTask task = pendingTasks.get(0);
            Logger.debug("ds", "runPendingTask mAction = " + task.action);

            switch (task.action) {
                case ACTION_NONE:
                    has = false;
                    break;
                case ACTION_BACKUP:
                    has = true;
                    doBackup(false);
                    break;
                case ACTION_BACKUP_AUTO:
                    has = true;
                    doBackup(true);
                    break;
                case ACTION_RESTORE:
                    has = true;
                    doRestore(task.fileId, task.revisionId, false);
                    break;
                case ACTION_RESTORE_AUTO:
                    has = true;
                    doRestore(task.fileId, task.revisionId, true);
                    break;
                default:
                    has = true;
                    break;
            }

            // Always index 0, even if the do call appended an entry at the end.
            pendingTasks.remove(0);
        }
        return has;
    }

    /**
     * Removes every entry whose action matches exactly. The i-- keeps the element that shifts into
     * slot i from being skipped: for [BACKUP, BACKUP, RESTORE], both backups are removed.
     */
    private boolean removePendingTasks(int action) {
        boolean removed = false;
        for (int i = 0; i < pendingTasks.size(); i++) {
            if (pendingTasks.get(i).action == action) {
                pendingTasks.remove(i);
                i--;
                removed = true;
            }
        }
        return removed;
    }

    /**
     * Only a cancelled task resets the state here. A task that finished normally is not detected
     * by this method.
     */
    private void checkTaskState() {
        switch (taskState) {
            case STATE_BACKING_UP_AUTO:
            case STATE_BACKING_UP_MANUAL:
                if (backupTask != null && backupTask.isCancelled()) {
                    taskState = STATE_IDLE;
                }
                break;
            case STATE_RESTORING_AUTO:
            case STATE_RESTORING_MANUAL:
                if (restoreTask != null && restoreTask.isCancelled()) {
                    taskState = STATE_IDLE;
                }
                break;
        }
    }

    /**
     * Returns null when the importer was cancelled, even if bookmarks were loaded. A null from the
     * bookmark manager is only logged and passed through.
     */
    BookmarkFolder loadBookmarks(ContentResolver contentResolver, RestoreImporter importer) {
        BookmarkFolder bookmarks = BookmarkManager2.loadBookmarks(contentResolver);
        if (importer != null && importer.isTaskCancelled()) {
            bookmarks = null;
        } else if (bookmarks == null) {
            Logger.info("ds", "there's no bookmarks in DB");
        }
        return bookmarks;
    }

    /**
     * True only for the auto-backup MIME type. Manual-backup files and files without a MIME type
     * return false.
     */
    private boolean isBackupFile(File file) {
        if (file == null) {
            return false;
        }

        String mType = file.getMimeType();
        if (TextUtils.isEmpty(mType) || !mType.equals(AUTO_BACKUP_MIME_TYPE)) {
            return false;
        }

        return true;
    }

    /**
     * The title field is given the first argument, which is the file id passed to the revisions
     * API.
     */
    RevisionInfo fetchRevision(String title, String id) throws IOException {
        Revision rev = driveService.revisions().get(title, id).execute();
        RevisionInfo revision = new RevisionInfo();
        revision.revision = rev;
        revision.title = title;
        return revision;
    }

    RevisionInfo fetchHeadRevision(File file) throws IOException {
        String id = file.getId();
        // "head" asks for the newest revision. title is set to the file id, as in listRevisions.
        Revision rev = driveService.revisions().get(id, "head").execute();
        RevisionInfo revision = new RevisionInfo();
        revision.title = id;
        revision.revision = rev;
        return revision;
    }

    /**
     * A null item list from the API yields an empty list, never null.
     */
    private List<RevisionInfo> listRevisions(String fileId) throws IOException {
        List<Revision> rs = driveService.revisions().list(fileId).execute().getItems();
        List<RevisionInfo> items = new ArrayList<RevisionInfo>();
        if (rs != null) {
            for (int i = 0; i < rs.size(); i++) {
                RevisionInfo rev = new RevisionInfo();
                rev.title = fileId;
                rev.revision = rs.get(i);
                items.add(rev);
            }
        }
        return items;
    }

    /**
     * Each auto-backup file contributes its head revision, with the file description as metaData.
     * Every other backup data file contributes all of its revisions, with no metaData. A null file
     * list gives an empty result.
     */
    final ArrayList<RevisionInfo> getBackupRevisions() throws IOException {
        ArrayList<RevisionInfo> result = new ArrayList<RevisionInfo>();
        List<File> files = getBackupDataFiles();
        if (files != null) {
            for (int i = 0; i < files.size(); i++) {
                File file = files.get(i);
                if (isBackupFile(file)) {
                    RevisionInfo rev = fetchHeadRevision(file);
                    String metaData = file.getDescription();
                    rev.metaData = metaData;
                    result.add(rev);
                } else {
                    List<RevisionInfo> revs = listRevisions(files.get(i).getId());
                    result.addAll(revs);
                }
            }
        }
        return result;
    }

    /**
     * Saves the revision into the app's files directory and returns the absolute path, or null
     * when the revision has no download URL. The stored name is cut to its last path segment:
     * "a\\b/c.html" becomes "c.html". An empty name, ".", or ".." falls back to the fixed file
     * name. An existing file with the same name is overwritten.
     */
    String downloadFile(RevisionInfo revision) throws IOException {
        String url = revision.revision.getDownloadUrl();
        String fileName = revision.revision.getOriginalFilename();
        Logger.debug("ds", "downloadFile id = " + revision.revision.getId() + " file name = " + fileName + " url = " + url);
        if (!TextUtils.isEmpty(fileName)) {
            fileName = new java.io.File(fileName.replace('\\', '/')).getName();
        }
        if (TextUtils.isEmpty(fileName) || fileName.equals(".") || fileName.equals("..")) {
            fileName = "Bookmarks&Speedial.html";
        }
        InputStream is = null;
        if (!TextUtils.isEmpty(url)) {
            HttpResponse resp = driveService.getRequestFactory()
                    .buildGetRequest(new GenericUrl(url)).execute();
            is = resp.getContent();
            java.io.File file = new java.io.File(getFilesDir() + "/" + fileName);
            FileOutputStream fos = null;
            try {
                // Returns false when the file already exists, and FileOutputStream truncates it in
                // either case.
                file.createNewFile();
                fos = new FileOutputStream(file);
                byte[] buff = new byte[128];
                int len = -1;
                // read returns -1 at end of stream, which ends the loop.
                while ((len = is.read(buff)) > 0) {
                    fos.write(buff, 0, len);
                }
                fos.flush();
            } finally {
                // The nested finally closes the input stream even if closing the output throws.
                try {
                    if (fos != null) {
                        fos.close();
                    }
                } finally {
                    if (is != null) {
                        is.close();
                    }
                }
            }

            return file.getAbsolutePath();
        } else {
            return null;
        }
    }

    /**
     * Keeps app-data files that have a MIME type other than the metadata type. It returns null
     * only if getAppDataFiles does.
     */
    List<File> getBackupDataFiles() throws IOException {
        List<File> appDatas = getAppDataFiles();
        if (appDatas == null) {
            return null;
        }

        List<File> datas = new ArrayList<File>();
        for (int i = 0; i < appDatas.size(); i++) {
            File d = appDatas.get(i);
            String mString = d.getMimeType();
            Logger.debug("ds", "getBackupDataFiles mtype = " + mString);
            if (!TextUtils.isEmpty(mString) && !mString.equals(METADATA_MIME_TYPE)) {
                datas.add(d);
            }
        }

        return datas;
    }

    List<File> getAppDataFiles() throws IOException {
        return queryAppDataFiles();
    }

    private List<File> queryAppDataFiles() throws IOException {
        List<File> result = new ArrayList<File>();
        Drive.Files.List request = driveService.files().list();
        // Limits the query to files in the app-data folder, which the drive.appdata scope grants.
        request.setQ("'appdata' in parents");
        // Pages through the results. Each page's next token is copied into the request, and the
        // loop stops when the token is null or empty.
        do {
            FileList files = request.execute();
            result.addAll(files.getItems());
            request.setPageToken(files.getNextPageToken());
        } while (request.getPageToken() != null && request.getPageToken().length() > 0);

        return result;
    }

    /**
     * Uses the cached file id when one is stored. The id of a found file is saved only when no id
     * was stored before the lookup.
     */
    File findAutoBackupFile() throws IOException {
        String id = getAutoBackupFileId(this);
        File file = findRemoteFile(id, AUTO_BACKUP_MIME_TYPE);
        if (id == null && file != null) {
            saveAutoBackupFileId(this, file.getId());
        }

        return file;
    }

    File findManualBackupFile() throws IOException {
        String id = getManualBackupFileId(this);
        File file = findRemoteFile(id, MANUAL_BACKUP_MIME_TYPE);
        if (id == null && file != null) {
            saveManualBackupFileId(this, file.getId());
        }

        return file;
    }

    File findMetaDataFile() throws IOException {
        String id = getMetaDataFileId(this);
        File file = findRemoteFile(id, METADATA_MIME_TYPE);
        if (id == null && file != null) {
            saveMetaDataFileId(this, file.getId());
        }

        return file;
    }

    /**
     * Fetches by id first. Any failure, or a missing id, clears the stored id for this MIME type
     * and scans the app-data files for the first matching type. When a stale id was stored, the
     * caller's id is non-null, so the found id is saved on the following lookup instead.
     */
    File findRemoteFile(String id, String mimeType) throws IOException {
        File file = null;
        if (id != null) {
            try {
                file = driveService.files().get(id).execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (file == null) {
            // the saved file id may be invalid
            if (mimeType.equals(AUTO_BACKUP_MIME_TYPE)) {
                saveAutoBackupFileId(this, null);
            } else if (mimeType.equals(MANUAL_BACKUP_MIME_TYPE)) {
                saveManualBackupFileId(this, null);
            } else if (mimeType.equals(METADATA_MIME_TYPE)) {
                saveMetaDataFileId(this, null);
            }

            List<File> files = getAppDataFiles();
            if (files != null) {
                for (int i = 0; i < files.size(); i++) {
                    file = files.get(i);
                    String mType = file.getMimeType();
                    if (!TextUtils.isEmpty(mType) && mType.equals(mimeType)) {
                        return file;
                    }
                }
            }
            // Prevents the last non-matching file from the scan being returned.
            file = null;
        }

        return file;
    }

    /**
     * Posted without delay under MSG_PROGRESS_POPUP, and callable from any thread that can reach
     * handler.
     */
    public void sendProgressMessage(String msg) {
        Message smsg = handler.obtainMessage();
        smsg.what = MSG_PROGRESS_POPUP;
        smsg.obj = msg;
        handler.sendMessage(smsg);
    }

    /**
     * On API 11 and later, MODE_MULTI_PROCESS reloads the file on access, so values written by
     * another process are seen. Older versions use a private file.
     */
    private static SharedPreferences getPrefs(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return context.getSharedPreferences("data_center", Context.MODE_MULTI_PROCESS);
        } else {
            return context.getSharedPreferences("data_center", Context.MODE_PRIVATE);
        }
    }

    public static String getAccount(Context context) {
        String account = getPrefs(context).getString("google_driver_account", null);
        return account;
    }

    /**
     * commit writes synchronously, so the account can be read back right after this returns.
     */
    public static void saveAccount(Context context, String account) {
        getPrefs(context).edit().putString("google_driver_account", account).commit();
    }

    /**
     * Returns 2 when the mode has never been saved. Only 0 enables the automatic backup and
     * restore checks.
     */
    public static int getAutoMode(Context context) {
        int auto = getPrefs(context).getInt("google_driver_auto", 2);
        return auto;
    }

    public static void saveAutoMode(Context context, int auto) {
        getPrefs(context).edit().putInt("google_driver_auto", auto).commit();
    }

    /**
     * Returns 0 when no backup time was saved.
     */
    public static long getLastBackupTime(Context context) {
        long auto = getPrefs(context).getLong("google_driver_last_backup_time", 0);
        return auto;
    }

    public static void saveLastBackupTime(Context context, long auto) {
        getPrefs(context).edit().putLong("google_driver_last_backup_time", auto).commit();
    }

    /**
     * Returns 0 when no restore time was saved.
     */
    public static long getLastRestoreTime(Context context) {
        long auto = getPrefs(context).getLong("google_driver_last_restore_time", 0);
        return auto;
    }

    public static void saveLastRestoreTime(Context context, long auto) {
        getPrefs(context).edit().putLong("google_driver_last_restore_time", auto).commit();
    }

    public static String getAutoBackupFileId(Context context) {
        String id = getPrefs(context).getString("auto_backup_file_id", null);
        return id;
    }

    public static void saveAutoBackupFileId(Context context, String id) {
        getPrefs(context).edit().putString("auto_backup_file_id", id).commit();
    }

    public static void saveManualBackupFileId(Context context, String id) {
        getPrefs(context).edit().putString("manual_backup_file_id", id).commit();
    }

    public static String getManualBackupFileId(Context context) {
        String id = getPrefs(context).getString("manual_backup_file_id", null);
        return id;
    }

    public static String getMetaDataFileId(Context context) {
        String id = getPrefs(context).getString("meta_data_file_id", null);
        return id;
    }

    public static void saveMetaDataFileId(Context context, String id) {
        getPrefs(context).edit().putString("meta_data_file_id", id).commit();
    }

    /**
     * Returns 0 when no attempt has been recorded, which lets the first automatic restore check
     * pass.
     */
    public static long getAutoRestoreTryTime(Context context){
        long time = getPrefs(context).getLong("auto_restore_try_time", 0);
        return time;
    }

    public static void saveAutoRestoreTryTime(Context context, long restoreTime) {
        getPrefs(context).edit().putLong("auto_restore_try_time", restoreTime).commit();
    }

    /**
     * Sends ACTION_CANCEL_ALL and then clears every data_center key, including cached file ids and
     * the restore try time. startService returns before the service handles the intent, so the
     * clear can happen before the cancel.
     */
    public static void resetAccount(Context context) {
        Logger.debug("ds", "start reset google drive account");
        Intent intent = new Intent(context, DataService.class);
        intent.setAction(ACTION_CANCEL_ALL);
        context.startService(intent);

        getPrefs(context).edit().clear().commit();

    }

    /**
     * Result holder extending GoogleDriveResult with a file list, a pending action code, a
     * recovery intent and an account name.
     */
    static class MyActionResult extends GoogleDriveResult {
        public List<GoogleDriveFile> files;
        public int action;
        public Intent intent;
        public String account;

        MyActionResult() {
            super();
        }
    }
}
