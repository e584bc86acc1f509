/*
 * Provides the cloud screen with two collapsible sections: Google Drive backup and restore, and
 * Firefox bookmark sync. onCreate starts and binds DataService and binds FirefoxSyncService. The
 * dataService and firefoxSyncService fields are null until the connection helpers fill them, so
 * the methods here check for null before use. Taps and activity results lead to backup, restore,
 * login, logout or sync. Waiting-for-auth state and the pending action are saved across
 * recreation, and the expanded section is written to shared preferences in onDestroy and read back
 * in onCreate. One progress dialog and one sync dialog are created lazily and reused.
 */
package com.sollato.tablet.cloudcenter;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sollato.tablet.R;
import com.sollato.tablet.activity.BaseActivity;
import com.sollato.tablet.activity.DataActivity;
import com.sollato.tablet.browser.Browser;
import com.sollato.tablet.browser.BrowserSettings;
import com.sollato.tablet.firefoxsync.BookmarkDatabaseWiper;
import com.sollato.tablet.firefoxsync.FirefoxSyncBinder;
import com.sollato.tablet.firefoxsync.FirefoxSyncService;
import com.sollato.tablet.firefoxsync.SyncCallback;
import com.sollato.tablet.firefoxsync.SyncPreferences;
import com.sollato.tablet.firefoxsync.UILoginActivity;
import com.sollato.tablet.firefoxsync.UISettingActivity;
import com.sollato.tablet.firefoxsync.UIUpdatePasswordActivity;
import com.sollato.tablet.util.Logger;
import com.sollato.tablet.widget.DialogParams;
import com.sollato.tablet.widget.PopupDialog;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;

public class CloudCenterActivity extends BaseActivity implements View.OnClickListener {
    private ImageView restoreIcon;
    private ImageView backupIcon;
    private Button backupButton;
    private Button restoreButton;
    private TextView syncStatusText;
    private View firefoxSyncSection;
    private TextView firefoxLastSyncText;
    private ImageView firefoxSyncIconLeft;
    private ImageView firefoxSyncIconRight;
    private Button firefoxSyncButton;
    private View firefoxSyncDivider;
    private TextView helpText;

    private Tracker tracker;

    Toast toast;
    PopupDialog syncDialog;
    IDataService dataService;
    FirefoxSyncBinder firefoxSyncService;
    String authAccount;
    /**
     * Set by handlePasswordError before the credential prompt and cleared by request results 2 and
     * 3. While it is set, handleIntent ignores new auth-error intents, so only one prompt runs at
     * a time.
     */
    boolean waitingForAuth;
    /**
     * Set when a Drive revision is picked on request 4 while dataService is still null, so the
     * restore cannot start at once.
     */
    boolean pendingDriveSync;
    // 0: nothing expanded, 1: Google Drive backup section, 2: Firefox sync section
    int expandedSection = 0;
    /**
     * Records the last operation started here: 5 from startBackup, 1 from startRestore.
     */
    int lastOperation = 0;
    /**
     * onDestroy unbinds and talks to DataService only when this is true and dataService is
     * non-null.
     */
    boolean connected = false;
    /**
     * -1 means nothing is pending. It is read from the auth-error intent, consumed by request
     * results 2 and 3, and always reset to -1 afterwards.
     */
    int pendingAction = -1;
    /**
     * The connection, callback, handler and listener helpers each get this activity, so they can
     * reach its package-private fields and methods.
     */
    private ServiceConnection dataServiceConnection = new CloudServiceConnection(this);
    IDataCallback dataCallback = new CloudCenterCallback(this);
    Handler uiHandler = new CloudCenterHandler(this);
    /**
     * Created on first use by ensureProgressDialog and then shared by backup (mode 6) and restore
     * (mode 2).
     */
    SyncProgressDialog progressDialog = null;
    private ServiceConnection firefoxServiceConnection = new SyncServiceConnection(this);
    SyncCallback firefoxSyncListener = new SyncListener(this);

    /**
     * The status line shows whichever of backup and restore happened last. For example, backup
     * 2000 and restore 1000 gives the backup text; equal non-zero times give the restore text,
     * because the check is a strict greater-than. When both are 0, a generic prompt is shown.
     */
    void updateSyncInfo() {
        long lastExport = DataService.getLastBackupTime(this);
        long lastImport = DataService.getLastRestoreTime(this);
        if (lastExport == 0 && lastImport == 0) {
            syncStatusText.setText(R.string.clound_center_status_backup_restore);
        } else {
            if (lastExport > lastImport) {
                syncStatusText.setText(getString(R.string.clound_center_status_backup,
                        formatTime(lastExport)));
            } else {
                syncStatusText.setText(getString(R.string.clound_center_status_restore,
                        formatTime(lastImport)));
            }
        }
        long lastSync = SyncPreferences.getInstance().getLocalBookmarkTime();
        // A bookmark time of 0 means Firefox sync has never completed, so the "never" text is
        // shown instead of a date.
        if (0 != lastSync) {
            firefoxLastSyncText.setText(getString(R.string.clound_center_status_firefox,
                    formatTime(lastSync)));
        } else {
            firefoxLastSyncText.setText(R.string.clound_center_firefox_sync_never);
        }
    }

    /**
     * The time is in epoch milliseconds. The pattern prints the full month name, a two-digit day,
     * a four-digit year, an unpadded hour, the minutes and an am/pm marker.
     */
    private String formatTime(long time) {
        return DateFormat.format("MMMM dd, yyyy h:mmaa", time).toString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Context appContext = getApplicationContext();
        // The service is started explicitly before it is bound, so it keeps running after
        // unbinding until onDestroy decides to stop it. Binding goes through the application
        // context, and onDestroy unbinds through the same context.
        startService(new Intent(appContext, DataService.class));
        appContext.bindService(new Intent(appContext, DataService.class),
                dataServiceConnection, Context.BIND_AUTO_CREATE);
        bindService(new Intent(this, FirefoxSyncService.class),
                firefoxServiceConnection, Context.BIND_AUTO_CREATE);

        initContentView();

        handleIntent(getIntent());

        // This sets the section views, so it must run after the content view and its fields are in
        // place.
        restoreExpandState();

        tracker = EasyTracker.getTracker();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /**
     * An auth-error intent carries either a nested "intent" extra or an "account" extra. If either
     * is present and no auth prompt is already running, message 1000 is posted 500 ms later. Its
     * obj is the nested intent when there is one, otherwise the account name. The pending action
     * defaults to -1 when the extra is absent.
     */
    private void handleIntent(Intent i) {
        Logger.debug("ds", "handleNewIntent i = " + i);
        if (i != null) {
            Intent ii = i.getParcelableExtra("intent");
            final String accountName = i.getStringExtra("account");
            Logger.debug("ds", "handleNewIntent ii = " + ii + " mWaitingForAuth = "
                    + waitingForAuth);
            if (!waitingForAuth && (ii != null || accountName != null)) {
                pendingAction = i.getIntExtra("pending_action", -1);
                Logger.debug("ds", "auth error mPendingAction = " + pendingAction);
                Message msg = uiHandler.obtainMessage();
                // auth error message for the UI handler
                msg.what = 1000;
                if (ii != null) {
                    msg.obj = ii;
                } else if (accountName != null) {
                    msg.obj = accountName;
                }
                uiHandler.sendMessageDelayed(msg, 500L);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Logger.debug("ds", "onSaveInstanceState mWaitingForAuth = "
                + waitingForAuth);
        Logger.debug("ds", "onSaveInstanceState mPendingAction = "
                + pendingAction);
        // These keys must match the ones read back in onRestoreInstanceState.
        outState.putBoolean("wating_auth", waitingForAuth);
        outState.putInt("pending_action", pendingAction);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // A missing key yields false and 0.
        waitingForAuth = savedInstanceState.getBoolean("wating_auth");
        pendingAction = savedInstanceState.getInt("pending_action");
        Logger.debug("ds", "onRestoreInstanceState mWaitingForAuth = "
                + waitingForAuth);
        Logger.debug("ds", "onRestoreInstanceState mPendingAction = "
                + pendingAction);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.debug("ds", "onDestroy mConnected = " + connected);

        // unbind service
        if (connected && dataService != null) {
            // The binder reference stays usable for the calls below even though it is unbound
            // first, which is why dataService is still dereferenced afterwards.
            getApplicationContext().unbindService(dataServiceConnection);
            try {
                // A RemoteException here skips the unregister and the stop.
                boolean hasTaskRunning = dataService.isLoggedIn();
                Logger.debug("ds", "onDestroy DataService mConnected = "
                        + connected + " hasTaskRunning = " + hasTaskRunning);
                dataService.unregisterCallback(dataCallback);
                if (!hasTaskRunning) {
                    stopService(new Intent(this, DataService.class));
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        if (firefoxSyncService != null) {
            boolean isSyncing = false;
            // If isSyncing throws, it stays false, so the service is still unbound and then
            // stopped.
            try {
                isSyncing = firefoxSyncService.isSyncing();
                firefoxSyncService.unregisterCallback(firefoxSyncListener);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            unbindService(firefoxServiceConnection);
            if (!isSyncing) {
                stopService(new Intent(this, FirefoxSyncService.class));
            }
            firefoxSyncService = null;
        }

        // The expanded section is persisted only here, so restoreExpandState on the next onCreate
        // sees the value from the last destroy.
        saveExpandState(expandedSection);

        if (syncDialog != null) {
            syncDialog.dismiss();
            syncDialog = null;
        }

        // The progress dialog is dismissed only if it was ever created and is currently visible.
        if (isProgressShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void setupViews() {
        super.setupViews();

        // Sets the title from the string resource; BaseActivity provides titleView, contentFrame
        // and footer.
        super.titleView.setText(R.string.clound_center_title);

        LayoutInflater inflater = LayoutInflater.from(this);
        View v = inflater.inflate(R.layout.activity_cloud_center, null);
        // FILL_PARENT equals -1, and an index of -1 appends the view at the end of
        // contentFrame.
        super.contentFrame.addView(v, ViewGroup.LayoutParams.FILL_PARENT,
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.FILL_PARENT,
                        ViewGroup.LayoutParams.FILL_PARENT));

        super.footer.setVisibility(View.GONE);

        backupBody = v.findViewById(R.id.backup_body);
        backupHeader = v.findViewById(R.id.backup_header);
        backupButton = (Button) v.findViewById(R.id.sync_backup_button);
        restoreButton = (Button) v.findViewById(R.id.sync_restore_button);
        restoreIcon = (ImageView) v.findViewById(R.id.google_drive_icon);
        backupIcon = (ImageView) v.findViewById(R.id.google_drive_backup_icon);
        syncStatusText = (TextView) v.findViewById(R.id.sync_status_text);

        // Only the views given this activity as listener reach onClick; other ids in the switch
        // need a listener set elsewhere.
        backupButton.setOnClickListener(this);
        restoreButton.setOnClickListener(this);
        restoreIcon.setOnClickListener(this);

        firefoxSyncSection = v.findViewById(R.id.firefox_sync_section);
        firefoxSyncDivider = v.findViewById(R.id.firefox_sync_divider);
        firefoxSyncButton = (Button) v.findViewById(R.id.firefox_start_button);
        firefoxLastSyncText = (TextView) v.findViewById(R.id.firefox_last_sync);
        firefoxSyncIconLeft = (ImageView) v
                .findViewById(R.id.firefox_sync_icon_left);
        firefoxSyncIconRight = (ImageView) v
                .findViewById(R.id.firefox_sync_icon_right);
        firefoxSyncButton.setOnClickListener(this);
        firefoxSyncIconRight.setOnClickListener(this);

        helpText = (TextView) v.findViewById(R.id.cloud_center_help_text);
        helpText.setOnClickListener(this);

        // Runs last because it writes to syncStatusText and firefoxLastSyncText, which are found
        // above.
        updateSyncInfo();
    }

    public void showMessageResource(int resId) {
        showMessage(getString(resId));
    }

    /**
     * The toast is posted through runOnUiThread, so callers on service callback threads can use
     * this as well as UI code.
     */
    public void showMessage(final String msg) {
        runOnUiThread(new CloudCenterToastRunnable(this, msg));
    }

    @Override
    public void onClick(View view) {
        // Views are told apart by resource id, and each case handles one view's tap.
        switch (view.getId()) {
            case R.id.google_drive_icon:
                // The account name comes from the bound service. If it no longer exists on the
                // device, the stored account is reset and the sign-in dialog replaces the Drive
                // screen.
                if (dataService != null) {
                    try {
                        final String accountName = dataService
                                .getAccountName();
                        if (isAccountAvailable(this, accountName))
                            openDriveActivity();
                        else {
                            DataService.resetAccount(this);
                            showSignInDialog();
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                break;

            case R.id.backup_header:
                // Unlike the icon, this reads the stored account statically, so it works before
                // DataService is bound. An empty or null name leads to sign-in instead of
                // expanding section 1.
                final String accountName = DataService.getAccount(this);
                if (TextUtils.isEmpty(accountName)) {
                    showSignInDialog();
                } else {
                    switchExpandedSection(1);
                }
                sendAnalyticsEvent("Cloud Center", "Boomark to google drive", "Boomark to google drive", -1L);
                break;

            case R.id.sync_backup_button:
                startBackup();
                break;

            case R.id.sync_restore_button:
                // Clearing the ids means this restore is not tied to a specific Drive file or
                // revision; request 4 fills them when one is picked.
                pendingFileId = null;
                pendingRevisionId = null;
                startRestore();
                break;

            case R.id.firefox_sync_icon_right:
                openSyncSettings();
                break;

            case R.id.cloud_center_help_text:
                openHelp();
                break;

            case R.id.firefox_sync_section:
                // Firefox sync requires the owned product; otherwise the store dialog is shown. Without
                // an account the login screen opens (request 10); with one the section toggles.
                if (Browser.isProductOwned(Browser.firefoxProduct)) {
                    if (SyncPreferences.getInstance().isAccountMissing()) {
                        startLoginActivity(this);
                    } else {
                        switchExpandedSection(2);
                    }
                    sendAnalyticsEvent("ds",
                            "firefox sync", "firefox sync", -1L);
                } else {
                    Browser.showStoreDialog(this, Browser.firefoxProduct);
                    sendAnalyticsEvent("Cloud Center",
                            "firefox sync no pro", "firefox sync no pro", -1L);
                }
                break;

            // Starts a sync only when the product is owned and an account is set up. An owned
            // product without an account does nothing here.
            case R.id.firefox_start_button:
                if (Browser.isProductOwned(Browser.firefoxProduct)) {
                    if (!SyncPreferences.getInstance().isAccountMissing())
                        startSync();
                } else {
                    Browser.showStoreDialog(this, Browser.firefoxProduct);
                }
                break;

            // Opens DataActivity on page 0 with request 100. onActivityResult has no case for 100,
            // so its result falls to the default branch.
            case R.id.click_accessbility: {
                Intent i = new Intent(this, DataActivity.class);
                i.putExtra("page", 0);
                startActivityForResult(i, 100);
                
                sendAnalyticsEvent("Cloud Center", "Bookmark to sd local", "Bookmark to sd local", -1L);
            }
                break;
        }
    }

    /**
     * A fresh dialog is built on each call. The positive button goes to
     * AccountChooserClickListener, which also gets the dialog. The neutral button has no listener
     * and only shows the close text.
     */
    void showSignInDialog() {
        PopupDialog dialog = new PopupDialog(this);
        DialogParams params = new DialogParams();
        params.listMessage = getString(R.string.clound_center_device_name);
        Drawable errorIcon = getResources().getDrawable(
                R.drawable.ic_dialog_white_alert);
        params.selectedIcon = errorIcon;
        params.title = getString(R.string.clound_center_title);
        params.neutralClickListener = null;
        params.neutralButtonTextId = 1;
        params.neutralButtonText = getString(R.string.close);
        params.positiveButtonTextId = 1;
        params.message = getString(R.string.sync_sign_in_message);
        params.positiveClickListener = new AccountChooserClickListener(this, dialog);
        dialog.setParams(params);
        dialog.show();
    }

    /**
     * Without a bound service, only an error toast is shown. A stale account is reset and sign-in
     * is offered. Otherwise the service is asked to load files and the backup progress dialog is
     * shown in mode 6.
     */
    final void startBackup() {

        if (dataService == null) {
            showMessageResource(R.string.sync_backup_has_problem);
            return;
        }

        try {
            final String accountName = dataService.getAccountName();
            if (!isAccountAvailable(this, accountName)) {
                DataService.resetAccount(this);
                showSignInDialog();
            } else {
                dataService.loadFiles();

                lastOperation = 5;

                SyncProgressDialog progress = null;
                // If no dialog is visible, a mode-6 dialog is shown. If a mode-6 dialog is already
                // up, it is reused. If a dialog is visible in another mode, progress stays null
                // and that dialog is left untouched.
                if (!isProgressShowing()) {
                    progress = showProgressDialog(6);
                } else if (isProgressShowingFor(6)) {
                    progress = progressDialog;
                }
                if (null != progress) {
                    progress.setMessageRes(R.string.clound_center_status_backup_tohint);
                    progress.setTaskCancelable(true);
                    progress.setConfirmMode(false);
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * The Drive file and revision chosen on request 4, or null for a restore started from the
     * restore button.
     */
    private String pendingFileId;
    private String pendingRevisionId;
    /**
     * Follows the same path as startBackup, but passes the pending ids to the service and uses
     * progress mode 2.
     */
    final void startRestore() {
        if (dataService == null) {
            showMessageResource(R.string.sync_backup_has_problem);
            return;
        }

        try {
            final String accountName = dataService.getAccountName();
            if (!isAccountAvailable(this, accountName)) {
                DataService.resetAccount(this);
                showSignInDialog();
            } else {
                // Null ids are passed through as they are when no revision was picked.
                dataService.setAccountAndFolder(pendingFileId,
                        pendingRevisionId);
                lastOperation = 1;
                SyncProgressDialog progress = null;
                if (!isProgressShowing()) {
                    progress = showProgressDialog(2);
                } else if (isProgressShowingFor(2)) {
                    progress = progressDialog;
                }
                if (null != progress) {
                    progress.setMessageRes(R.string.clound_center_status_restore_tohint);
                    progress.setTaskCancelable(true);
                    progress.setConfirmMode(false);
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns false for a null or empty name, and for a name that exactly matches none of the
     * device's "com.google" accounts; returns true otherwise.
     */
    public static boolean isAccountAvailable(Context context, String accountName) {
        boolean available = false;
        if (!TextUtils.isEmpty(accountName)) {

            final Account[] accounts = AccountManager.get(context)
                    .getAccountsByType("com.google");
            if (accounts != null && accounts.length > 0) {

                for (int i = 0; i < accounts.length; i++) {
                    String accountStr = accounts[i].name;
                    if (accountStr.equals(accountName)) {
                        available = true;
                    }
                }
            }
        }
        return available;
    }

    private View backupHeader;
    private View backupBody;
    /**
     * Toggles the sections so at most one is open. From 0 the requested section opens. From 1,
     * asking for 1 closes it (state 0) and asking for 2 swaps to 2. The same holds from 2. Any
     * other stored value changes nothing.
     */
    private void switchExpandedSection(int sectionId) {
        switch (expandedSection) {
            case 0:
                setSectionExpanded(sectionId);
                expandedSection = sectionId;
                break;
            case 1:
                collapseSection(expandedSection);
                if (sectionId == 2) {
                    setSectionExpanded(sectionId);
                    expandedSection = sectionId;
                } else {
                    expandedSection = 0;
                }
                break;
            case 2:
                collapseSection(expandedSection);
                if (sectionId == 1) {
                    setSectionExpanded(sectionId);
                    expandedSection = sectionId;
                } else {
                    expandedSection = 0;
                }
                break;
            default:
                break;
        }
    }

    /**
     * A saved Drive expansion is dropped when no account is stored. A saved Firefox expansion is
     * dropped when the product is not owned or no account is set up.
     */
    private void restoreExpandState() {
        expandedSection = loadExpandState();
        final String accountName = DataService.getAccount(this);
        if (expandedSection == 1
                && TextUtils.isEmpty(accountName)) {
            expandedSection = 0;
        }
        if (expandedSection == 2) {
            if (!Browser.isProductOwned(Browser.firefoxProduct)
                    || SyncPreferences.getInstance().isAccountMissing())
                expandedSection = 0;
        }
        // Collapsing both first means only the restored section is open, whatever state the views
        // were in.
        setSectionExpanded(0);
        if (expandedSection != 0)
            setSectionExpanded(expandedSection);
    }

    /**
     * 0 collapses both sections. 1 or 2 only expands that section and leaves the other as it is,
     * so callers collapse first when switching.
     */
    void setSectionExpanded(int sectionId) {
        switch (sectionId) {
            case 0:
                collapseSection(2);
                collapseSection(1);
                break;
            case 1:
                backupHeader.setBackgroundResource(R.drawable.settings_header_background_e);
                backupBody.setBackgroundResource(R.drawable.settings_body_background);
                backupButton.setVisibility(View.VISIBLE);
                restoreButton.setVisibility(View.VISIBLE);
                restoreIcon.setVisibility(View.VISIBLE);
                backupIcon.setVisibility(View.VISIBLE);
                break;
            case 2:
                firefoxSyncSection.setBackgroundResource(R.drawable.settings_body_background_t);
                firefoxSyncDivider.setBackgroundResource(R.drawable.settings_body_background);
                firefoxSyncIconLeft.setVisibility(View.VISIBLE);
                firefoxSyncIconRight.setVisibility(View.VISIBLE);
                firefoxSyncButton.setVisibility(View.VISIBLE);
                break;
        }
    }

    final void collapseSection(int sectionId) {
        switch (sectionId) {
            case 1:
                backupHeader.setBackgroundResource(R.drawable.settings_header_background);
                backupBody.setBackgroundResource(R.drawable.settings_body_background_b);
                backupButton.setVisibility(View.GONE);
                restoreButton.setVisibility(View.GONE);
                restoreIcon.setVisibility(View.GONE);
                backupIcon.setVisibility(View.GONE);
                break;
            case 2:
                // When collapsed, the Firefox section's background depends on product ownership,
                // so it matches the store state after a purchase.
                if (Browser.isProductOwned(Browser.firefoxProduct)) {
                    firefoxSyncSection.setBackgroundResource(R.drawable.settings_body_background_t2);
                } else {
                    firefoxSyncSection.setBackgroundResource(R.drawable.settings_body_background_small);
                }
                firefoxSyncDivider.setBackgroundResource(R.drawable.settings_body_background_b2);
                firefoxSyncIconLeft.setVisibility(View.GONE);
                firefoxSyncIconRight.setVisibility(View.GONE);
                firefoxSyncButton.setVisibility(View.GONE);
                break;
        }
    }

    private void openDriveActivity() {
        Intent intent = new Intent(this, GoogleDriveActivity.class);
        startActivityForResult(intent, 4);
    }

    private void openSyncSettings() {
        Intent intent = new Intent(this, UISettingActivity.class);
        startActivityForResult(intent, 11);
    }

    private void openHelp() {
        Intent intent = new Intent(this, CloudCenterHelpActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        Logger.debug("ds", "onActivityResult requestCode:" + requestCode
                + " resultCode:" + resultCode);

        // Browser handles its own request codes first; when it consumes one, the cases below are
        // skipped.
        if (Browser.handleActivityResult(requestCode, resultCode, data)) {
            return;
        }
        switch (requestCode) {
            case 1:
                // -1 is RESULT_OK. The chosen name is kept in authAccount, where pending action 0
                // can reuse it, and is sent to the service right away if the service is bound.
                if (resultCode == -1 && data != null && data.getExtras() != null) {
                    String authAccountName = data
                            .getStringExtra("authAccount");
                    Logger.debug("ds", "account name:" + authAccountName);

                    if (null != authAccountName) {
                        authAccount = authAccountName;

                        if (null != dataService) {
                            try {
                                dataService.setAccountName(authAccountName);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                break;
            case 2:
                // The auth prompt is over, so new auth-error intents are accepted again. On
                // success the saved action is replayed, and the pending action is cleared whatever
                // the result.
                waitingForAuth = false;

                Logger.debug("ds", "REQUEST_GD_AUTHORIZATION mPendingAction:"
                        + pendingAction);

                if (resultCode == RESULT_OK) {
                    handlePendingAction();
                }

                pendingAction = -1;
                break;

            case 3:
                waitingForAuth = false;

                Logger.debug("ds", "REQUEST_GD_AUTHORIZATION_AUTO mPendingAction:"
                        + pendingAction);

                // With an auto-authorization result, pending action 1 starts the automatic backup
                // and 2 the automatic restore. Other values are only cleared.
                if (pendingAction != -1
                        && resultCode == RESULT_OK) {
                    if (pendingAction == 1)
                        DataService.startAutoBackup(this);
                    else if (pendingAction == 2)
                        DataService.startAutoRestore(this);
                }

                pendingAction = -1;
                break;
            case 4:
                Logger.debug("ds", "REQUEST_GD_SETTINGS resultCode:" + resultCode
                        + " data: " + data);

                if (resultCode == RESULT_OK && data != null) {
                    final String fileId = data.getStringExtra("file_id");
                    final String revisionId = data
                            .getStringExtra("revision_id");

                    Logger.debug("ds", "REQUEST_GD_SETTINGS fileId:" + fileId
                            + " revisionId: " + revisionId);
                    // Both ids must be non-empty. The restore then runs at once if the service is
                    // bound; otherwise pendingDriveSync records that it is waiting.
                    if (!TextUtils.isEmpty(fileId)
                            && !TextUtils.isEmpty(revisionId)) {

                        pendingFileId = fileId;
                        pendingRevisionId = revisionId;

                        if (null != dataService)
                            startRestore();
                        else
                            pendingDriveSync = true;
                    }
                }
                break;
            case 10:
                if (resultCode == RESULT_OK) {
                    // On a successful login, the Firefox section opens and the sync dialog appears
                    // if a sync is already running. The bookmark view then moves to the root
                    // folder, and the broadcast tells listeners.
                    final boolean loginResult = data.getBooleanExtra("login_result", false);
                    if (loginResult) {
                        setSectionExpanded(0);
                        setSectionExpanded(2);
                        expandedSection = 2;
                        boolean isSyncing = false;
                        if (null != firefoxSyncService) {
                            try {
                                isSyncing = firefoxSyncService.isSyncing();
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                        Logger.info("ds", "login result, syncing=" + isSyncing);
                        if (isSyncing)
                            showSyncDialog();

                        BrowserSettings.getInstance().setCurrentFolder(this, 0L,
                                0);
                        sendBroadcast(new Intent("com.sollato.tablet.bookmark.CHANGE_TO_ROOT"));
                    }
                }
                break;

            case 11:
                if (resultCode == RESULT_OK) {
                    final boolean logoutResult = data.getBooleanExtra("logout_result", false);
                    // On confirmed logout, any running sync is cancelled first. Then the sync
                    // preferences are cleared, the bookmark databases are wiped, and the section
                    // and status text are refreshed before moving to the root folder.
                    if (logoutResult) {
                        if (null != firefoxSyncService) {
                            try {
                                boolean isSyncing = firefoxSyncService.isSyncing();
                                Logger.info("ds", "logout confirmed, is syncing=" + isSyncing);
                                if (isSyncing)
                                    firefoxSyncService.cancelSync();
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                        Logger.info("ds", "reset firefox sync settings to default");
                        SyncPreferences.getInstance().clearAll();
                        Logger.info("ds", "wipe bookmark databases");
                        BookmarkDatabaseWiper.wipe(this);

                        collapseSection(2);
                        updateSyncInfo();
                        BrowserSettings.getInstance().setCurrentFolder(this, 0L,
                                0);
                        sendBroadcast(new Intent("com.sollato.tablet.bookmark.CHANGE_TO_ROOT"));
                    }
                }
                break;

            case 12:
                if (resultCode == RESULT_OK) {
                    final boolean updatePassResult = data.getBooleanExtra("updatepass_result", false);
                    Logger.info("ds", "update password result: " + updatePassResult);
                    // After a password update the sync dialog is reopened only if a sync is
                    // already running.
                    if (updatePassResult) {
                        boolean isSyncing = false;
                        if (null != firefoxSyncService) {
                            try {
                                isSyncing = firefoxSyncService.isSyncing();
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                        Logger.info("ds", "update password finished, syncing=" + isSyncing);
                        if (isSyncing)
                            showSyncDialog();
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * waitingForAuth is set before the lookup, so repeated errors do not open more prompts.
     * updateCredentials runs for the device account whose name matches exactly, and
     * PasswordReinputCallback gets the outcome.
     */
    void handlePasswordError(String accountName) {
        Logger.debug("ds", "handlePasswordErrorEx.......account = " + accountName
                + " mWaitingForAuth = " + waitingForAuth
                + " pending Action = " + pendingAction);
        if (!waitingForAuth) {
            waitingForAuth = true;
            AccountManager am = AccountManager.get(this);
            final Account[] accounts = am.getAccountsByType("com.google");
            for (int i = 0; i < accounts.length; i++) {
                String accountStr = accounts[i].name;
                if (accountStr.equals(accountName)) {
                    am.updateCredentials(accounts[i], "com.google", new Bundle(),
                            this, new PasswordReinputCallback(this), new Handler());
                }
            }
        }
    }

    final void handlePendingAction() {
        Logger.debug("ds", "handlePendingAction mPendingAction = "
                + pendingAction);

        try {
            // 0: sign in, 1/4: backup, 2/5: restore
            switch (pendingAction) {
                // Action 0 sends the account from request 1 to the service. Without a service, a
                // Google auth error toast is shown.
                case 0:
                    if (dataService != null)
                        dataService.setAccountName(authAccount);
                    else
                        showMessage(getString(R.string.sync_auth_error,
                                getString(R.string.cloud_center_title_google)));
                    break;
                // Actions 1 and 4 both rerun startBackup, and 2 and 5 both rerun startRestore.
                // Each checks the account again.
                case 1:
                case 4:
                    startBackup();
                    break;
                case 2:
                case 5:
                    startRestore();
                    break;
                default:
                    break;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    /**
     * Only one progress dialog ever exists for this activity; later calls reuse it.
     */
    private void ensureProgressDialog() {
        if (null == progressDialog)
            progressDialog = new SyncProgressDialog(this);
    }

    final SyncProgressDialog showProgressDialog(int mode) {
        ensureProgressDialog();
        progressDialog.showInMode(mode);
        return progressDialog;
    }

    /**
     * Tells the backup mode (6) apart from the restore mode (2), so a start call reuses only a
     * dialog of its own kind.
     */
    final boolean isProgressShowingFor(int mode) {
        return progressDialog != null && progressDialog.isShowingMode(mode);
    }

    final boolean isProgressShowing() {
        return progressDialog != null && progressDialog.isShowing();
    }

    private int loadExpandState() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The key matches saveExpandState, and 0 (nothing expanded) is the default when nothing
        // was saved.
        return sharedPreferences.getInt("clound_center_expand_id", 0);
    }

    private void saveExpandState(int expandState) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // commit writes synchronously, so the state is on disk before onDestroy returns.
        sharedPreferences.edit().putInt("clound_center_expand_id", expandState).commit();
    }

    /**
     * Request code 10 is handled by the login branch of onActivityResult.
     */
    private static void startLoginActivity(Activity context) {
        Intent intent = new Intent(context, UILoginActivity.class);
        context.startActivityForResult(intent, 10);
    }

    /**
     * Request code 12 is handled by the password-update branch of onActivityResult.
     */
    private static void startUpdatePasswordActivity(Activity context) {
        Intent intent = new Intent(context,
                UIUpdatePasswordActivity.class);
        context.startActivityForResult(intent, 12);
    }

    /**
     * A new sync is requested only when none is running; an unbound service counts as not syncing.
     * The dialog is shown either way, unless the isSyncing query throws, in which case nothing is
     * shown.
     */
    final void startSync() {
        boolean isSyncing = false;
        if (null != firefoxSyncService) {
            try {
                isSyncing = firefoxSyncService.isSyncing();
            } catch (RemoteException e) {
                e.printStackTrace();
                return;
            }
        }
        Logger.info("ds", "startSync, check syncing=" + isSyncing);
        if (!isSyncing) {
            FirefoxSyncService.requestSync(this);
        }

        showSyncDialog();
    }

    private void showSyncDialog() {
        // Nothing happens while the dialog is visible. Otherwise the single dialog gets fresh
        // params, and so a fresh custom view, before it is shown.
        if (!PopupDialog.isDialogShowing(syncDialog)) {
            DialogParams params = buildSyncDialogParams();
            if (null == syncDialog)
                syncDialog = new PopupDialog(this, params);
            else
                syncDialog.setParams(params);
            syncDialog.show();
        }
    }

    /**
     * Builds a new progress view each time. Cancel and recovery go to their listeners, and the
     * status starts with the default sync text.
     */
    private DialogParams buildSyncDialogParams() {
        DialogParams param = new DialogParams();
        LayoutInflater inflater = LayoutInflater.from(this);
        Resources res = this.getResources();

        LinearLayout customView = (LinearLayout) inflater.inflate(
                R.layout.firefox_sync_progress, null);
        param.customView = customView;

        ImageView icon = (ImageView) customView.findViewById(R.id.firefox_sync_icon);
        icon.setImageResource(R.drawable.firefoxsync_icon);

        TextView cancel = (TextView) customView.findViewById(R.id.firefox_sync_cancel);
        cancel.setOnClickListener(new CancelClickListener(this));
        TextView recovery = (TextView) customView.findViewById(R.id.firefox_sync_recovery);
        recovery.setText(R.string.sync_recovery);
        recovery.setOnClickListener(new RecoveryClickListener(this));

        TextView status = (TextView) customView.findViewById(R.id.firefox_sync_status);
        status.setText(getString(R.string.sync_status));

        param.icon = res.getDrawable(R.drawable.ic_dialog_white_info);

        return param;
    }

    /**
     * These setters look up views in the current dialog's custom view, so they update whichever
     * view showSyncDialog last installed. They do nothing before the first dialog exists.
     */
    void setSyncProgressVisible(boolean visible) {
        if (null != syncDialog) {
            View v = syncDialog.getParams().customView.findViewById(R.id.firefox_sync_progress_bar);
            v.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    void setSyncStatusText(String text) {
        if (null != syncDialog) {
            TextView status = (TextView) syncDialog.getParams().customView.findViewById(R.id.firefox_sync_status);
            status.setText(text);
        }
    }

    void setSyncActionText(String text) {
        if (null != syncDialog) {
            TextView recovery = (TextView) syncDialog.getParams().customView.findViewById(R.id.firefox_sync_recovery);
            recovery.setText(text);
        }
    }

    /**
     * tracker is set at the end of onCreate, so events can be sent only after creation completes.
     */
    public void sendAnalyticsEvent(String category, String action, String label, Long value) {
        tracker.sendEvent(category, action, label, value);
    }
}
