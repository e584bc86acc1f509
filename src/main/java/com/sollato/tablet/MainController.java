/*
 * Coordinates the browser activity, the tab model held in tabManager and the tab UI held in
 * uiController. The activity forwards lifecycle calls, keys, menus and activity results here, and
 * tabs and web views report page events here; each is turned into calls on the model, the UI or
 * other screens. setUiController must be called before onActivityCreate, because handleIntent and
 * most callbacks use uiController without a null check. Delayed work goes through one handler as
 * numbered messages. Session state goes either to the saved-instance bundle or, with recovery
 * enabled, to a recovery handler.
 */
package com.sollato.tablet;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebIconDatabase;
import android.webkit.WebView;
import android.widget.Toast;

import com.sollato.tablet.ads.AdManager;
import com.sollato.tablet.ads.BoatConfigFetcher;
import com.sollato.tablet.activity.ComboActivity;
import com.sollato.tablet.activity.HelpActivity;
import com.sollato.tablet.activity.PreferencesActivity;
import com.sollato.tablet.bookmark.BookmarkManager;
import com.sollato.tablet.bookmark.OfflineBookmark;
import com.sollato.tablet.browser.Browser;
import com.sollato.tablet.browser.BrowserController;
import com.sollato.tablet.browser.BrowserDb;
import com.sollato.tablet.browser.BrowserSettings;
import com.sollato.tablet.browser.DownloadHelper;
import com.sollato.tablet.browser.FileUploadHandler;
import com.sollato.tablet.browser.GeolocationPermissionManager;
import com.sollato.tablet.browser.HomeManager;
import com.sollato.tablet.browser.ProcessManager;
import com.sollato.tablet.browser.SiteIconMapper;
import com.sollato.tablet.browser.Tab;
import com.sollato.tablet.browser.TabListener;
import com.sollato.tablet.browser.WebViewTimersManager;
import com.sollato.tablet.cloudcenter.DataService;
import com.sollato.tablet.download.DownloadPage;
import com.sollato.tablet.enclipper.EvernoteClipper;
import com.sollato.tablet.firefoxsync.FirefoxSyncService;
import com.sollato.tablet.floating.FloatingService;
import com.sollato.tablet.theme.BoatTheme;
import com.sollato.tablet.theme.ThemeManager;
import com.sollato.tablet.util.BrowserUtils;
import com.sollato.tablet.util.Logger;
import com.sollato.tablet.util.UrlUtils;
import com.sollato.tablet.view.BoatWebView;
import com.sollato.tablet.view.HomeView;
import com.sollato.tablet.view.SearchEngineDialog;
import com.sollato.tablet.widget.DialogParams;
import com.sollato.tablet.widget.ProgressParams;
import com.evernote.client.oauth.android.EvernoteUtil;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;
import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;

import java.io.File;
import java.net.URISyntaxException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Timer;

/**
 * One instance serves as the listener and controller that the tab model, the tabs, their web views
 * and the UI call back into. Most interface methods either forward to uiController or act on
 * tabManager, so the pair of fields below carries nearly all of the state this class touches.
 */
public class MainController implements View.OnCreateContextMenuListener, TabListener, WebViewController,
        BrowserController2, TabController {
    static final String LOGTAG = "ctr";

    BrowserActivity activity;
    /**
     * The tab model, created in the constructor with this controller as its listener. Every tab
     * lookup, creation, removal, state save and restore goes through it. The getters below still
     * check it for null before use.
     */
    BrowserController tabManager;
    BrowserSettings settings;

    private Bitmap defaultIcon;
    private View emptyView;
    /**
     * Set by setUiController after construction. Nearly every callback forwards to it without a
     * null check, so it must be set before the first lifecycle or page event arrives.
     */
    TabContainer uiController;

    private BroadcastReceiver          connectivityReceiver;
    private IntentFilter               connectivityFilter;

    /**
     * Selects which menu onCreateContextMenu builds next. showContextMenu sets CONTEXT_MENU_TAB or
     * CONTEXT_MENU_TEXT. CONTEXT_MENU_NONE means a long press on page content, read from the web
     * view's hit test. Building a tab or text menu sets the value back to NONE, so the next long
     * press on the page uses the hit test again.
     */
    private int contextMenuType = CONTEXT_MENU_NONE;
    /**
     * Extra string of the last hit test: a link, image source, phone number, mail address or geo
     * text. The context menu's click listeners are built around it.
     */
    String contextMenuUrl = null;
    /**
     * The tab that the tab context menu acts on. It is captured when the menu is requested, so
     * close, bookmark and homepage items still target that tab even if another tab becomes current
     * before the item is picked.
     */
    private Tab contextMenuTab = null;
    private Uri contextBookmark = null;

    /**
     * Scratch bitmap shared by captureScaledBitmap and createScaledScreenshot, at twice the
     * requested size. It is kept while later calls ask for the same size, recreated when the size
     * changes, and recycled in onPause so it does not hold memory while the browser is in the
     * background.
     */
    private static Bitmap screenshotBuffer;

    AdManager syncListener;

    private IntentHandler intentParser;

    private EvernoteClipper clipper;

    private QrCodeHelper qrCodeHelper;

    // Variables for saving screenshots for speeddial tiles
    private static int thumbnailWidth = 0;
    /**
     * Zero means not measured yet. getThumbnailWidth and getThumbnailHeight fill both from one
     * dimension resource on first use, so thumbnails are square and the resource is read once per
     * process.
     */
    private static int thumbnailHeight = 0;
    /**
     * Limit checked by addBookmarkFromTab. Once the database reports 10 or more speed dials,
     * adding another is refused with a toast.
     */
    private static int maxSpeedDialCount = 10;

    private FileUploadHandler fileChooser;

    HomeManager urlFilter;
    /**
     * Partial wake lock taken in onPause when the current tab's timers were not paused. It is
     * released by onResume, or by onPageFinished once a background page finishes. onPause also
     * sends MSG_RELEASE_WAKELOCK five minutes after it takes the lock.
     */
    PowerManager.WakeLock cpuWakeLock;
    private PowerManager.WakeLock screenWakeLock;
    /**
     * Last connectivity state passed to setNetworkState. It starts false and changes only when a
     * different value arrives; each change is also pushed to the main web view.
     */
    private boolean networkAvailable;
    private ValueCallback<Uri> uploadCallback;
    private GeolocationPermissionManager cacheManager;

    private SslAuthHandler sslAuthHandler;
    protected boolean ready = false;
    /**
     * True while the next back press with nothing left to go back to should only warn.
     * goBackOnePageOrQuit clears it and starts a ten-second timer. onTabChanged with updateMenu
     * sets it again, so switching tabs re-arms the warning.
     */
    boolean quitArmed = true;

    private RestoreRecoveryHandler restoreRecoveryHandler;
    private DownloadHelper downloadHelper;

    /**
     * Static flag. When it is set, the next finished page stops method tracing and clears the
     * flag, so tracing covers exactly one page load.
     */
    private static boolean methodTracing;
    /**
     * Set when handleIntent restored tabs from a saved bundle. The next preferences result then
     * skips its reload once and clears the flag; onPause also clears it.
     */
    private boolean restoring;
    /**
     * True between MENU key down and MENU key up. While it is set, other keys are swallowed,
     * shortcut keys go to the window, and a link the page navigates to opens in a new tab.
     */
    private boolean menuKeyDown;
    private Tracker analyticsTracker;

    /**
     * Message codes sent to the handler. They are only compared with each other, so each must stay
     * unique among the messages this handler receives.
     */
    private static final int MSG_FOCUS_NODE_HREF = 3;
    private static final int MSG_RELEASE_WAKELOCK = 4;
    private static final int MSG_CHECK_PAGE_FINISH = 5;
    private static final int MSG_OPEN_COMBO = 6;

    /**
     * Values for contextMenuType. showContextMenu compares its argument with CONTEXT_MENU_TAB, and
     * onCreateContextMenu branches on all three.
     */
    private static final int CONTEXT_MENU_NONE = -1;
    private static final int CONTEXT_MENU_TEXT = 0;
    private static final int CONTEXT_MENU_TAB  = 1;

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult. A result
     * with a code not listed there is only passed on to the UI.
     */
    private static final int REQUEST_DOWNLOADS = 2;
    private static final int REQUEST_PREFERENCES = 3;
    private static final int REQUEST_COMBO = 4;
    private static final int REQUEST_FILE_CHOOSER = 5;
    private static final int REQUEST_SPEED_DIAL_EDIT = 7;
    private static final int REQUEST_HELP = 9;
    private static final int REQUEST_UPDATE_THUMBNAIL = 10;
    private static final int REQUEST_SCAN = 14;
    private static final int REQUEST_CLIPPER_LOGIN = 15;

    private static final String WTAI_WP = "wtai://wp/";
    private static final String WTAI_MC = "wtai://wp/mc;";
    private static final String WTAI_SD = "wtai://wp/sd;";
    private static final String WTAI_AP = "wtai://wp/ap;";

    /**
     * Set once the main web view's page counts as finished, by checkPageFinished or
     * stopCurrentLoading. It is cleared on each page start and each tab change, so the delayed 100
     * % check and the speed dial thumbnail update run at most once per load.
     */
    private boolean pageFinished;
    private int orientation = Configuration.ORIENTATION_PORTRAIT;
    /**
     * The single handler for all delayed and queued work of this controller: page-finished checks,
     * the wake lock release, opening the bookmarks screen from home, link lookups from the context
     * menu, the deferred start-up work and the exit runnable.
     */
    private Handler handler = new ControllerHandler(this);

    /**
     * The order matters. Settings and the saved remote config come first. tabManager must exist
     * before the helpers that receive this controller and before settings.setController. The
     * recovery handler is created only if recovery is enabled at this moment. The activity is then
     * expected to call setUiController and onActivityCreate.
     */
    public MainController(BrowserActivity main,boolean isLaunchedFromLauncher) {
        activity = main;
        settings = BrowserSettings.getInstance();
        // The config values saved by the last fetch serve the views built from here on.
        BoatConfigFetcher.getInstance().loadSavedConfig(activity);
        tabManager = new BrowserController(this);
        intentParser = new IntentHandler(activity, this);
        clipper = new EvernoteClipper(activity, this);
        qrCodeHelper = new QrCodeHelper(this);
        // Orientation is captured here and refreshed in onResume and onConfigurationChanged.
        orientation = activity.getResources().getConfiguration().orientation;
        tabManager.setListener(this);
        urlFilter = new HomeManager(activity);
        sslAuthHandler = new SslAuthHandler(activity, this);

        PowerManager powerManager = (PowerManager) activity.getSystemService(
                Context.POWER_SERVICE);
        // held for a while after the activity is paused
        cpuWakeLock = powerManager.newWakeLock(
                PowerManager.PARTIAL_WAKE_LOCK, "SollaTo");

        // keeps the screen on while resumed, if enabled in the settings
        screenWakeLock = powerManager.newWakeLock(
                PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "SollaTo");

        // Registered here and unregistered in onDestroy, which then drops the reference.
        cacheManager = new GeolocationPermissionManager(activity.getApplicationContext());
        cacheManager.register();

        settings.setController(tabManager);
        openIconDatabase();

        // The receiver is built here but registered only in onResume and unregistered in onPause,
        // so connectivity changes are seen only while the browser is in front.
        connectivityFilter = new IntentFilter();
        connectivityFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        connectivityReceiver = new ConnectivityReceiver(this);

        // Needs settings, so it must come after that field is set. It creates and starts the
        // recovery handler only when recovery is enabled; onActivityCreate, onSaveState and exit
        // rely on it existing whenever that setting is on.
        initRestoreRecoveryHandlerIfNeed();
        Browser.init(activity);

        // get the default tracker
        analyticsTracker = EasyTracker.getTracker();
    }

    @Override
    public BrowserController getBrowserController() {
        return tabManager;
    }

    /*
     ** Activity/Lifecycle Interface **
     ** Handles events passed on from the Activity.
     */

    public void onActivityCreate(Bundle savedInstanceState, Intent intent) {
        // With recovery enabled, the recovery handler restores the session from the intent and the
        // saved bundle is not read. Otherwise handleIntent uses the bundle. Afterwards the ad
        // manager is registered for config updates, and ad set-up is posted so it runs after this
        // call returns.
        if (settings.isEnableRecovery(activity)) {
            restoreRecoveryHandler.restore(intent);
        } else {
            handleIntent(savedInstanceState, intent);
        }

        syncListener = new AdManager(activity);
        BoatConfigFetcher.getInstance().addListener(syncListener);

        handler.post(new AdInitRunnable(this));
        // Marks creation as finished; it is set only after the first tab exists and ad set-up has
        // been queued.
        ready = true;
    }

    /**
     * Either restores the saved tabs or creates a first tab from the intent. In both cases the UI
     * is told which tab is active, and deferred start-up work is scheduled one second later.
     */
    public void handleIntent(Bundle savedInstanceState, Intent intent) {
        Tab t = null;
        // A bundle that restores tabs wins. Only when nothing was restored is a fresh tab created
        // from the intent's data.
        if (!tabManager.restoreState(savedInstanceState)) {
            Bundle extras = intent == null ? null : intent.getExtras();
            TabInfo tabInfo = intent == null ? null : intentParser.getTabInfo(intent);
            final String action = intent == null ? null : intent.getAction();
            boolean forcenew = action != null
                && ((Intent.ACTION_VIEW.equals(action)
                        && (intent != null && intent.getData() != null))
                    || "android.speech.action.VOICE_SEARCH_RESULTS".equals(action));

            // A spare TabInfo with only the URL is used to create the tab. The full tabInfo is
            // loaded afterwards, so the tab exists and is current, in both the model and the UI,
            // before any page starts.
            TabInfo spareTabInfo = new TabInfo(tabInfo == null ? null : tabInfo.url);
            spareTabInfo.fromIntent = forcenew;
            spareTabInfo.appId = intent != null
                ? intent.getStringExtra("com.android.browser.application_id") : null;
            t = tabManager.createTab(spareTabInfo);
            tabManager.setCurrentTab(t);
            uiController.setActiveTab(t);
            BoatWebView webview = t.getMainView();

            if (extras != null) {
                // The initial zoom from the "browser.initialZoomLevel" extra is applied only for
                // values 1 to 1000. A value of 0, a negative value, a larger value or a missing
                // extra keeps the web view's default scale.
                int scale = extras.getInt("browser.initialZoomLevel", 0);
                if (scale > 0 && scale <= 1000) {
                    webview.setInitialScale(scale);
                }
            }

            // A TabInfo with content loads that content. A missing or empty TabInfo loads the
            // homepage from the settings.
            if (tabInfo != null) {
                if (!tabInfo.isEmpty()) {
                    tabInfo.load(this, t);
                } else {
                    loadUrl(t, settings.getHomepage()); // load home page
                }
            } else {
                loadUrl(t, settings.getHomepage()); // load home page
            }
        } else {
            // Marks the session as restored, so the next preferences result does not reload the
            // page.
            restoring = true;
            t = tabManager.getCurrentTab();
            uiController.setActiveTab(t);
            if (intent != null) {
                // The intent is replayed as a new intent, so a URL it carries still opens inside
                // the restored session.
                activity.onNewIntent(intent);
            }
        }
        // The tab's UI is refreshed only when the tab overview is not showing.
        if (t != null && !uiController.isTabOverviewShowing()) {
            t.updateUi();
        }

        // A non-blank custom user agent replaces the main web view's default. A value of only
        // spaces counts as none, because it is trimmed before the length check.
        String userAgent = settings.getCustomUserAgent();
        if (userAgent.trim().length() != 0) {
            tabManager.getMainWebView().getSettings().setUserAgentString(userAgent);
        }

        // Start-up work that can wait runs one second later on the handler, after the first page
        // has begun.
        handler.postDelayed(new DeferredRunnable(this), 1000);
    }

    /**
     * USER INTERFACE
     */
    @Override
    public void exit() {
        // Returns at once if the activity already reports that it is exiting, so the shutdown
        // steps below do not run twice.
        if (activity.isExiting()) {
            return;
        }

        if (tabManager != null) {
            tabManager.stopAllLoading();
        }
        uiController.onQuit();
        activity.onCloseBrowser();
        Browser.exitingState = 0;

        // Without recovery, each tab is cleared. With recovery, the current tab states are written
        // to the recovery handler so a later start can restore them. The remaining shutdown runs
        // off the UI thread in ExitTask.
        if (!settings.isEnableRecovery(activity)) {
            for (int i = 0; i < tabManager.getTabCount(); i++) {
                tabManager.clearTab(tabManager.getTab(i));
            }
        } else {
            writeCurrentStatesIntoRestoreRecovery();
        }
        new ExitTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The cache directory is first renamed to its own path followed by the current millisecond
     * count, then the renamed copy is deleted. This leaves the original path free at once. If the
     * rename fails, the directory is deleted in place.
     */
    final void deleteCacheDirectory() {
        File dir = new File(BrowserSettings.getCacheDirPath());
        if (dir != null && dir.exists() && dir.isDirectory()) {
            File to = new File(dir.getAbsolutePath() + System.currentTimeMillis());
            if (dir.renameTo(to)) {
                BrowserUtils.deleteRecursively(to);
            } else {
                BrowserUtils.deleteRecursively(dir);
            }
        }
    }

    final void scheduleExit() {
        // ExitRunnable runs 2500 ms later on the handler.
        handler.postDelayed(new ExitRunnable(this), 2500);
    }

    final void killProcessIfExiting() {
        // Only the exiting state stops the process; any other value leaves it running.
        Logger.verbose(LOGTAG, "doKillOperation sExitingState = " + Browser.exitingState);
        // 1 marks that the browser is exiting
        if (Browser.exitingState == 1) {
            ProcessManager.stopBrowser(activity);
        }
    }

    @Override
    public void finishActivity() {
        // A ready exit interstitial shows as the browser closes; then the ad manager is cleaned up
        // before the activity finishes. onDestroy destroys it later.
        if (syncListener != null)
        {
            syncListener.showExitAds();
            syncListener.cleanUp();
        }
        activity.finish();
    }

    public void setUiController(TabContainer uiController) {
        this.uiController = uiController;
    }

    /**
     * Clears the find flag on the current main web view and tells it the find dialog is gone.
     * Nothing happens when there is no web view.
     */
    public void onFindDialogClosed(ActionMode mode) {
        final BoatWebView w = getMainWebView();
        if (w != null) {
            w.setIsShowingFindDialog(false);
            w.notifyFindDismissed();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // The UI sees the intent first, then the intent parser acts on it.
        uiController.onNewIntent(intent);
        intentParser.onNewIntent(intent);
    }

    /**
     * Undoes onPause: resumes tabs and timers, drops the pause wake lock, takes the screen lock if
     * wanted, listens for connectivity again and starts both syncs. It does nothing when no tab
     * model exists.
     */
    public void onResume() {
        if (tabManager != null) {
            settings.setLastPaused(activity, false);

            orientation = activity.getResources().getConfiguration().orientation;
            Logger.debug(LOGTAG, "BrowserActivity.onResume: this=" + this);
            tabManager.resume();
            resumeWebViewTimers(
                    tabManager.getCurrentTab());

            // A wake lock still held from onPause is no longer needed. The pending release message
            // is removed first, so it cannot try to release the lock again after this release.
            if (cpuWakeLock.isHeld()) {
                handler.removeMessages(MSG_RELEASE_WAKELOCK);
                cpuWakeLock.release();
            }

            // Keeping the screen on is optional. PowerManager throws SecurityException when the
            // wake lock permission is missing; the error is printed and resume continues.
            if (settings.isKeepScreenOn()) {
                try {
                    screenWakeLock.acquire();
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
            }

            // Paired with unregisterReceiver in onPause, so each resume registers once and each
            // pause unregisters once.
            activity.registerReceiver(connectivityReceiver, connectivityFilter);
            try {
                // Platform notification toggling may throw on some platform versions. The error is
                // printed and the rest of resume still runs.
                WebView.enablePlatformNotifications();
            } catch (Exception e) {
                e.printStackTrace();
            }

            uiController.onResume();

            // Cloud restore and Firefox sync are requested on every resume, not only on the first
            // one.
            startCloudSync();

            startFirefoxSync();
        }
    }


    /**
     * Pauses tabs, keeps a loading page alive for up to five minutes with a partial wake lock,
     * releases the screen lock, stops listening for connectivity, hides popups and frees the
     * shared screenshot buffer.
     */
    public void onPause() {
        settings.setLastPaused(activity, true);

        tabManager.pause();
        // isTabInBackground pauses the web view timers when the tab is idle and returns what that
        // pause reports. Only when it returns false, for example because the page is still
        // loading, is the CPU kept awake, with the release message due 5 * 60 * 1000 = 300000 ms
        // later.
        if (tabManager.getCurrentIndex() >= 0 && !isTabInBackground(getCurrentTab())) {
            try {
                cpuWakeLock.acquire();
                handler.sendMessageDelayed(handler
                        .obtainMessage(MSG_RELEASE_WAKELOCK), 5 * 60 * 1000);
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }

        // Only a held screen lock is released; releasing a lock that is not held would throw.
        if (screenWakeLock.isHeld()) {
            screenWakeLock.release();
        }

        // Paired with registerReceiver in onResume.
        activity.unregisterReceiver(connectivityReceiver);

        try {
            WebView.disablePlatformNotifications();
        } catch (Exception e) {
            e.printStackTrace();
        }

        uiController.onPause();

        uiController.dismissPopups();

        // The shared scratch bitmap is recycled while paused; the next scaled capture creates it
        // again.
        if (screenshotBuffer != null) {
            screenshotBuffer.recycle();
            screenshotBuffer = null;
        }

        restoring = false;
    }

    /**
     * The order matters. Pending upload callbacks are answered before the UI goes away.
     * cleanUpActivity sets settings to null, so nothing after it may use that field.
     * Browser.release runs last.
     */
    public void onDestroy() {
        // A file chooser still waiting for its result is answered with RESULT_CANCELED, so the
        // page's upload callback is not left pending.
        if (fileChooser != null && !fileChooser.isResultDelivered()) {
            fileChooser.onActivityResult(Activity.RESULT_CANCELED, null);
            fileChooser = null;
        }

        uiController.onDestroy();

        // Passing null to the upload callback tells the web view that no file was chosen.
        if (uploadCallback != null) {
            uploadCallback.onReceiveValue(null);
            uploadCallback = null;
        }

        // Closed as it was opened: without a WebView provider there is no database.
        try {
            WebIconDatabase.getInstance().close();
        } catch (Exception e) {
            Logger.error(LOGTAG, "closing the icon database", e);
        }

        // unregister the cache manager
        cacheManager.unregister();
        cacheManager = null;

        BrowserSettings.getInstance().refreshScaledDensity(activity);

        // From here on the settings field is null; later steps use singletons or other fields
        // only.
        cleanUpActivity();

        // The ad manager is cleaned up and dropped, and the config fetcher releases its listeners.
        if (syncListener != null)
        {
            syncListener.cleanUp();
            syncListener = null;
        }
        BoatConfigFetcher.getInstance().cleanUp();

        Browser.release(activity);
    }

    /**
     * Empty hooks: nothing here depends on the activity's start and stop.
     */
    public void onBrowserStart() {

    }

    public void onBrowserStop() {

    }

    /**
     * Records the new orientation, then lets the SSL/auth dialogs, then the UI, adapt before the
     * current tab is updated.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        orientation = newConfig.orientation;
        sslAuthHandler.onConfigurationChanged(newConfig);
        uiController.onConfigurationChanged(newConfig);
        tabManager.updateTab(tabManager.getCurrentTab(), false);
    }

    /**
     * Frees what the tab model can spare, then lets the UI drop its caches.
     */
    public void releaseMemory() {
        tabManager.freeMemory();
        uiController.onLowMemory();
    }

    /**
     * Clears the context menu state when a menu closes, so a later menu cannot act on a stale tab
     * or bookmark.
     */
    public void resetContextState(Menu menu) {
        contextMenuType = CONTEXT_MENU_NONE;
        contextMenuTab = null;
        contextBookmark = null;
    }

    /**
     * Handles a context or options item. Items that need the URL under the last touch are answered
     * later through the handler. Tab items act on contextMenuTab directly. Anything else goes to
     * the activity. Returns false without doing anything when no web view is current.
     */
    public boolean handleMenuItem(MenuItem item) {
        int id = item.getItemId();
        final BoatWebView w = getCurrentWebView();
        boolean handled = true;

        if (w != null) {
            // The message carries the item id in arg1 and the web view in its data map. The web
            // view fills in the link or image URL and sends the message to the handler, so those
            // cases only send the request here.
            HashMap<String, Object> data = new HashMap<String, Object>();
            data.put("webview", w);
            Message msg = handler.obtainMessage(MSG_FOCUS_NODE_HREF, id, 0, data);

            switch (id) {
                case R.id.open_in_new_tab_context_menu_id:
                case R.id.open_in_background_context_menu_id:
                case R.id.bookmark_link_context_menu_id:
                case R.id.copy_link_context_menu_id:
                case R.id.share_link_context_menu_id:
                case R.id.save_as_shortcut_menu_id:
                case R.id.save_link_context_menu_id:
                    w.requestFocusNodeHref(msg);
                    break;
                case R.id.save_image_context_menu_id:
                    w.requestImageRef(msg);
                    break;
                case R.id.share_page_context_menu_id:
                {
                    shareCurrentPage();
                    break;
                }
                case R.id.close_tab_context_menu_id:
                {
                    closeTab(contextMenuTab);
                    break;
                }
                case R.id.close_other_tabs_context_menu_id:
                {
                    closeOtherTabs(contextMenuTab);
                    break;
                }
                case R.id.set_as_mp_context_menu_id:
                    if (contextMenuTab != null) {
                        String url = contextMenuTab.getUrl();
                        if (!TextUtils.isEmpty(url)) {
                            boolean isSpce = false;
                            if (HomeManager.isHomeUrl(url)) {
                                url = "boat://home";
                                isSpce = true;
                            }
                            BrowserSettings.getInstance().setHomepage(activity, url, isSpce);
                            showToast(R.string.toast_set_mp_done, Toast.LENGTH_SHORT);
                        }
                    }
                    break;
                case R.id.save_as_shortcut_context_menu_id:
                    if (contextMenuTab != null) {
                        BrowserUtils.addHomeShortcut(activity, contextMenuTab.getUrl(), contextMenuTab.getDisplayTitle(),
                                null, // fallback bitmap
                                null); // fallback icon
                    }
                    break;
                // Both the new and the edit bookmark items open the same dialog for
                // contextMenuTab; the last argument is true from the new item and false from the
                // edit item.
                case R.id.new_bookmark_context_menu_id:
                    uiController.showBookmarkDialog(contextMenuTab.getDisplayTitle(), contextMenuTab.getUrl(), true);
                    break;
                case R.id.edit_bookmark_context_menu_id:
                    uiController.showBookmarkDialog(contextMenuTab.getDisplayTitle(), contextMenuTab.getUrl(), false);
                    break;
                // A speed dial is added only for a non-empty URL. When the database refuses more,
                // a toast is shown and the break leaves the switch without adding.
                case R.id.add_bookmark_from_context_menu_id:
                {
                    String url = contextMenuTab != null ? contextMenuTab.getUrl() : null;
                    if (!TextUtils.isEmpty(url)) {
                        if (!BrowserDb.canAddSpeedial(activity.getContentResolver())) {
                            showToast(R.string.limit_of_bookmarks_exceeded, Toast.LENGTH_SHORT);
                            break;
                        }
                        BrowserDb.addSpeedialInFolder(activity, url, contextMenuTab.getDisplayTitle(),
                                BrowserDb.noId, false, false);
                    }
                    break;
                }
                case R.id.restore_tab_context_menu_id:
                    restoreTab();
                    break;
                // Items not listed here go to the activity's options menu handling, whose result
                // becomes the return value.
                default:
                    handled = activity.onOptionsItemSelected(item);
            }
        } else {
            handled = false;
        }

        return handled;
    }

    /**
     * With recovery enabled, the tab state goes into a fresh bundle for the recovery handler and
     * outState is left unfilled. Otherwise it goes into outState and the model is told the state
     * was saved. In both cases the settings record the browser as paused.
     */
    public void onSaveState(Bundle outState) {
        if (settings.isEnableRecovery(activity)) {
            Bundle b = new Bundle();
            saveTabState(b);
            restoreRecoveryHandler.save(b);
        } else {
            saveTabState(outState);
            tabManager.onStateSaved();
        }
        settings.setLastPaused(activity, true);
    }

    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        // MENU down only sets the flag; the menu itself is handled on key up.
        if (KeyEvent.KEYCODE_MENU == keyCode) {
            menuKeyDown = true;
            return true;
        }

        // while MENU is held, other keys are consumed
        if (menuKeyDown) {
            return true;
        }

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The first BACK press starts tracking, so handleKeyUp sees a tracked, uncancelled
                // event. A repeated long press finishes the activity unless a custom view such as
                // full-screen video is showing.
                if (event.getRepeatCount() == 0) {
                    event.startTracking();
                    return true;
                } else if (!uiController.isCustomViewShowing() && event.isLongPress()) {
                    finishActivity();
                    return true;
                }
                break;

            case KeyEvent.KEYCODE_SPACE:
                // Space pages the current web view down; with Shift held it pages up.
                if (event.isShiftPressed()) {
                    getCurrentWebView().pageUp(false);
                } else {
                    getCurrentWebView().pageDown(false);
                }
                return true;
            default:
                break;
        }
        return false;
    }

    /**
     * Completes the key pairs started in handleKeyDown. MENU up clears the flag and offers the key
     * to the UI. BACK counts only when it was tracked and not cancelled.
     */
    public boolean handleKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU: {
                menuKeyDown = false;
                if (uiController.onMenuKey()) {
                    return true;
                }
                break;
            }
            case KeyEvent.KEYCODE_BACK:
                if (event.isTracking() && !event.isCanceled()) {
                    if (uiController.onBackKey()) {
                        // consumed
                        return true;
                    }
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                // Volume keys are consumed here when the UI does not use them, so the system does
                // not also change the volume.
                if (!uiController.handlesVolumeKeys() && event.isTracking() && !event.isCanceled()) {
                    return true;
                }
                break;
        }
        return false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Results that arrive while exiting, or with no current web view, are dropped.
        if (activity.isExiting()) {
            return;
        }
        if (getCurrentWebView() == null) {
            return;
        }

        // A purchase result is handled and tracked with label -1, and it is not passed to the UI.
        if (Browser.handleBuyResult(requestCode, resultCode, intent)) {
            Long label = Long.valueOf(-1);
            String action = "Buy pro from buy activity";
            trackEvent("Controller", "Buy pro", action, label);
        } else {
            // Every other result goes to the UI first, then to the case for its request code.
            uiController.onActivityResult(requestCode, resultCode, intent);
            switch (requestCode) {
                case REQUEST_PREFERENCES: {
                    if (resultCode == Activity.RESULT_OK && intent != null && intent.getExtras() != null) {
                        Bundle extra = intent.getExtras();
                        if (extra.getBoolean("need_refresh") && !restoring) {
                            reloadTab(getCurrentTab());
                        }
                        if (restoring) {
                            restoring = false;
                        }
                    }
                    break;
                }
                // The combo screen returns the chosen URL as the intent's action, plus optional
                // flags for opening a new window and for having cleared history, and an optional
                // offline snapshot.
                case REQUEST_COMBO: {
                    if (resultCode == Activity.RESULT_OK && intent != null) {
                        final String url = intent.getAction();
                        final String newWindowKey = "new_window";
                        final String historyClearedKey = "history_cleared";
                        boolean newWindow = false;
                        boolean historyCleared = false;
                        Bundle extra = intent.getExtras();
                        if (extra != null) {
                            newWindow = extra.getBoolean(newWindowKey, false);
                            historyCleared = extra.getBoolean(historyClearedKey, false);
                        }
                        if (!TextUtils.isEmpty(url)) {
                            // Internal links are opened by openBoatLink. Other URLs are resolved
                            // first, then either opened in a new tab or loaded into the current
                            // one after its title and icon are reset.
                            if (!BrowserDb.openBoatLink(this, url)) {
                                final String resolved_url = BrowserUtils.resolveSpecialUrl(activity, url);

                                if (newWindow) {
                                    uiController.openTab(resolved_url, false);
                                } else {
                                    Tab t = tabManager.getCurrentTab();
                                    uiController.resetTitleAndIcon(t);
                                    loadUrl(t, resolved_url);
                                }
                            }
                        }
                        if (historyCleared) {
                            // Clear back/forward list.
                            tabManager.clearHistory();
                        }

                        if (intent.hasExtra("snapshot_id")) {
                            OfflineBookmark offlineItem = (OfflineBookmark) intent.getSerializableExtra("snapshot_id");
                            if (offlineItem != null) {
                                openTab(new TabInfo("boat://offline/id=" + String.valueOf(offlineItem.rowId), isCurrentTabNew()));
                            }
                        }
                    }
                    break;
                }
                case REQUEST_FILE_CHOOSER:
                    if (fileChooser != null) {
                        fileChooser.onActivityResult(resultCode, intent);
                    }
                    break;
                // When a speed dial was added for the page now shown and no load is running, its
                // thumbnail is refreshed from a screenshot. An edit with a folder id updates the
                // touched home item's title. An add refreshes the home view on its next frame.
                case REQUEST_SPEED_DIAL_EDIT:
                    if (Activity.RESULT_OK == resultCode) {
                        boolean add = intent.getBooleanExtra("sd_add", false);
                        String url = intent.getStringExtra("sd_url");
                        if (! isLoading() && add && ! TextUtils.isEmpty(url)
                                && url.equals(getCurrentUrl())) {
                            updateSpeedDialThumbnail(getMainWebView(), (String) null);
                        }

                        long folder_id = intent.getLongExtra("sd_folder_id", -1);
                        if (!add && folder_id != -1) {
                            String title = intent.getStringExtra("sd_title");
                            uiController.getHomeView().updateTouchingItem(url, title);
                        }
                        if (add) {
                            uiController.getHomeView().post(new SpeedDialAddedRunnable(this));
                        }
                    }
                    break;
                case REQUEST_HELP:
                    if (Activity.RESULT_OK == resultCode) {
                        String url = intent.getStringExtra("url");
                        if (! TextUtils.isEmpty(url)) {
                            uiController.openTab(url, false);
                        }
                    }
                    break;
                // For a speed dial id above 0 and an idle page, a screenshot is taken, rounded and
                // stored for that id. Both bitmaps are recycled once the rounded one is written.
                case REQUEST_UPDATE_THUMBNAIL:
                    if (Activity.RESULT_OK == resultCode) {
                        uiController.refreshHome();
                        if (intent != null) {
                            long id = intent.getLongExtra("update_speedial_thumbnail", -1);
                            if (id > 0 && ! isLoading()) {
                                Bitmap screenshot = captureWebView(getMainWebView());
                                Bitmap bmp = BrowserUtils.toRoundedBitmap(screenshot, getThumbnailScale());
                                if (screenshot != null && ! screenshot.isRecycled()) {
                                    screenshot.recycle();
                                }
                                if (bmp != null) {
                                    ContentResolver cr = activity.getContentResolver();
                                    BrowserDb.updateSpeedialThumbnail(cr, id, bmp);
                                    bmp.recycle();
                                }
                            }
                        }
                    }
                    break;
                // These two request codes only reset the MENU flag.
                case 11:
                case 12:
                    menuKeyDown = false;
                    break;
                case REQUEST_CLIPPER_LOGIN:
                    if (Activity.RESULT_OK == resultCode) {
                        startEnClipper();
                    }
                    break;
                // The scan screen returns its parsed result as a serializable extra, which goes to
                // the same handler used for bitmaps decoded in-app.
                case REQUEST_SCAN:
                    if (Activity.RESULT_OK == resultCode && null != intent) {
                        ParsedResult qrResult = (ParsedResult) intent
                                .getSerializableExtra("result_value");
                        qrCodeHelper.handleResult(activity, qrResult);
                    }
                    break;
                default:
                    break;
            }

            // Resume normal operation.
            WebView mainView = getCurrentWebView();
            // Focus goes back to the page after any handled result.
            if (mainView != null) {
                mainView.requestFocus();
            }
        }
    }

    /*
     ** Helper Methods **
     ** Miscellaneous function calls that handle non-trivial operations.
     */

    final void loadUrlIfNotOverridden(final Tab t, final String url) {
        // Null or empty URLs are ignored. Others are normalised, then offered to the tab's own
        // WebViewClient, and loaded only if that client does not take them over.
        if (url != null && url.length() != 0) {
            String newUrl = BrowserUtils.normalizeUrl(url);
            if (!t.getWebViewClient().shouldOverrideUrlLoading(t.getMainView(), newUrl)) {
                loadUrl(t, newUrl);
            }
        }
    }

    /**
     * Snapshot tabs ignore the params, and a home URL is handled by urlFilter instead of loading.
     * Nothing happens without a tab or its main view.
     */
    private void handleTabParams(Tab t, TabInfo tabInfo) {
        if (t != null && t.getMainView() != null) {
            if (!t.isSnapshot() && !urlFilter.handleHomeUrl(tabInfo.url, t)) {
                tabInfo.load(this, t);
            }
        }
    }

    /**
     * Ignored while exiting. Only a real change is recorded and pushed to the main web view, so
     * repeated broadcasts with the same state do no work.
     */
    void setNetworkState(boolean connected) {
        if (activity.isExiting()) {
            return;
        }
        if (connected != networkAvailable) {
            if (connected) {
                networkAvailable = true;
            } else {
                networkAvailable = false;
            }

            WebView mainWV = tabManager.getMainWebView();
            if (mainWV != null) {
                mainWV.setNetworkAvailable(connected);
            }
        }

    }

    // /////////////////////////////////////////////////////////////////////////////

    private void cleanUpActivity() {
        // Drops references so this controller no longer holds the activity's views, bitmaps and
        // wake locks. settings is used first to detach the tab model, and nulled last.
        Logger.info(LOGTAG, "activityCleanUp in");

        if (settings != null) {
            settings.setController((BrowserController) null);
        }

        urlFilter = null;
        uploadCallback = null;
        emptyView = null;
        toast = null;
        cpuWakeLock = null;
        screenWakeLock = null;
        connectivityFilter = null;
        connectivityReceiver = null;
        cacheManager = null;

        // The lazily decoded default favicon is recycled here, and only if something else has not
        // recycled it already.
        if (defaultIcon != null) {
            if (!defaultIcon.isRecycled()) {
                defaultIcon.recycle();
            }
            defaultIcon = null;
        }

        settings = null;
        Logger.info(LOGTAG, "activityCleanUp out");
    }

    private float thumbnailBaseScale = 5.0f;
    private float thumbnailDivisor = 1.5f;
    /**
     * Scale for rounding thumbnails: screen density × 5.0 / 1.5. At density 2.0 this gives 6.67;
     * at density 1.5 it gives 5.0.
     */
    private float getThumbnailScale() {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.density * thumbnailBaseScale / thumbnailDivisor;
    }

    /**
     * Refreshes speed dial rows that match the page's URL or original URL. With path null, a
     * rounded screenshot of the page is stored; with a path, that path is written as the title.
     * The work runs only in DnMode and skips empty, internal and boat URLs.
     */
    private void updateSpeedDialThumbnail(BoatWebView webView, String path) {
        if (! settings.isDnMode()) {
            return;
        }
        String url = webView.getUrl();
        if (TextUtils.isEmpty(url) || BrowserUtils.isInternalUrl(url) || HomeManager.isBoatUrl(url)) {
            return;
        }
        String orginalUrl = webView.getOriginalUrl();

        Logger.verbose(LOGTAG, "updateSpeedial -----------bg url = " + url);
        Logger.verbose(LOGTAG, "updateSpeedial -----------bg orginalUrl = " + orginalUrl);

        Cursor cWithUrl = null;
        Cursor cWithOriginalUrl = null;

        SiteIconMapper mapper = SiteIconMapper.getInstance();

        // The current URL is looked up when settings mark it as a GWT URL or when no built-in icon
        // exists for it. The original URL is looked up only when it has no built-in icon.
        if (settings.isGwtUrl(url) || mapper.getIconResId(activity, url) == BrowserDb.noId) {
            cWithUrl = queryScreenshotCursor(url);
        }
        if (mapper.getIconResId(activity, orginalUrl) == BrowserDb.noId) {
            cWithOriginalUrl = queryScreenshotCursor(orginalUrl);
        }

        // No matching speed dial means there is nothing to store, so no screenshot is taken.
        if (null == cWithUrl && null == cWithOriginalUrl) {
            return;
        }

        Bitmap b = null;
        if (null == path) {
            // no screenshot, release the cursors
            Bitmap screenshot = captureWebView(webView);
            b = BrowserUtils.toRoundedBitmap(screenshot, getThumbnailScale());
            if (screenshot != null && !screenshot.isRecycled()) {
                screenshot.recycle();
            }
            // If the rounded screenshot cannot be made, the open cursors are closed here, because
            // the thread that would close them is never started.
            if (b == null) {
                if (cWithUrl != null) {
                    cWithUrl.close();
                }
                if (cWithOriginalUrl != null) {
                    cWithOriginalUrl.close();
                }
                Logger.error(LOGTAG, "create Screenshot ====== failed");
                return;
            }
        }

        final ContentResolver cr = activity.getContentResolver();
        // The thread takes over both cursors; saveBitmapToDb closes each one after use.
        new SpeedDialThumbnailThread(this,
            cr,
            b, // null when a path is given
            path, // null when a screenshot is given
            cWithUrl,
            cWithOriginalUrl).start();
    }

    /**
     * Walks every row of the cursor, using column 0 as the speed dial id. With path null, the
     * bitmap becomes the thumbnail; otherwise the path is written as the title. Any exception
     * stops the walk, and the cursor is closed in every case where it is not null.
     */
    void saveBitmapToDb(ContentResolver cr, Bitmap b, String path, Cursor c) {
        Logger.verbose(LOGTAG, "saveBitmapIntoDb ------title = " + path);
        if (c == null) {
            return;
        }
        if (!c.moveToFirst()) {
            Logger.verbose(LOGTAG, "saveBitmapIntoDb c.moveToFirst ");
            c.close();
        } else {
            try {
                do {
                    final long id = c.getLong(0);
                    Logger.verbose(LOGTAG, "saveBitmapIntoDb id = " + id);
                    if (path == null) {
                        BrowserDb.updateSpeedialThumbnail(cr, id, b);
                    } else {
                        BrowserDb.updateSpeedialTitle(activity, id, path);
                    }
                } while (c.moveToNext());
            } catch (Exception e) {
                // ignore
            } finally {
                c.close();
            }
        }
    }

    /**
     * Returns an open cursor positioned on its first row only when at least one speed dial
     * matches. Otherwise the cursor is closed and null is returned. The caller owns and closes the
     * returned cursor.
     */
    private Cursor queryScreenshotCursor(String url) {
        Cursor c = null;
        if (!TextUtils.isEmpty(url)) {
            // URLs containing a double or single quote are not queried, and null is returned.
            if (url.contains("\"") || url.contains("'")) {
                return c;
            }
            c = BrowserDb.querySpeedialsByUrl(activity.getContentResolver(), url);
            int count = c != null && c.moveToFirst() ? c.getCount() : 0;
            Logger.verbose(LOGTAG, "shouldUpdateScreenshot count = " + count);
            if (count <= 0) {
                if (c != null) {
                    c.close();
                }
                c = null;
            }
        }
        return c;
    }

    public static int getIconSize(Context context) {
        return context.getResources().getDimensionPixelOffset(R.dimen.tab_header_icon_size);
    }

    public static int getIconSpacing(Context context) {
        return context.getResources().getDimensionPixelOffset(R.dimen.tab_header_icon_spacing);
    }

    public static int getThumbnailWidth(Context context) {
        // The size is measured lazily on first use.
        if (thumbnailWidth == 0) {
            initThumbnailSize(context);
        }
        return thumbnailWidth;
    }

    public static int getThumbnailHeight(Context context) {
        if (thumbnailHeight == 0) {
            initThumbnailSize(context);
        }
        return thumbnailHeight;
    }

    private static void initThumbnailSize(Context context) {
        Resources res = context.getResources();
        thumbnailHeight = thumbnailWidth = res.getDimensionPixelSize(R.dimen.tab_list_thumbnail_size);
    }

    /**
     * Renders the page at twice the target size into the shared RGB_565 buffer, then scales it
     * down with filtering for a smoother result. Returns null for a null view or for content with
     * zero width or height.
     */
    static Bitmap captureScaledBitmap(WebView webview, int desWidth, int desHeight) {
        Bitmap img = null;
        if (webview != null && (webview.getContentHeight() != 0)
                && (webview.getContentWidth() != 0)) {
            int tmpWidth = desWidth * 2;
            int tmpHeight = desHeight * 2;
            // The buffer is reused while the doubled size stays the same and replaced otherwise.
            // The old buffer is recycled before the new one is allocated.
            if (screenshotBuffer == null || screenshotBuffer.getWidth() != tmpWidth
                    || screenshotBuffer.getHeight() != tmpHeight) {
                if (screenshotBuffer != null) {
                    screenshotBuffer.recycle();
                    screenshotBuffer = null;
                }
                screenshotBuffer = Bitmap.createBitmap(tmpWidth, tmpHeight, Bitmap.Config.RGB_565);
            }

            Canvas tmpCanvas = new Canvas(screenshotBuffer);
            // The scale fits the page's full width into the buffer. For a target width of 150, the
            // buffer is 300 wide; content 1000 wide at zoom 1.5 is 1500 pixels, so rat = 300 /
            // 1500 = 0.2.
            float rat = (float) tmpWidth / (webview.getContentWidth() * webview.getScale());
            tmpCanvas.scale(rat, rat);
            if (webview instanceof BoatWebView) {
                ((BoatWebView) webview).drawContent(tmpCanvas);
            } else {
                webview.draw(tmpCanvas);
            }
            img = Bitmap.createScaledBitmap(screenshotBuffer, desWidth, desHeight, true);

            // The canvas lets go of the shared buffer only on API 14 and later, and any error
            // there is printed.
            if (BrowserUtils.isSdkAtLeast14()) {
                try {
                    // release the canvas reference to the shared buffer
                    tmpCanvas.setBitmap(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return img;
    }

    private Bitmap captureWebView(BoatWebView webview) {
        // A full-size ARGB screenshot at the tab list thumbnail size; the caller recycles it.
        int width = getThumbnailWidth(activity);
        int height = getThumbnailHeight(activity);
        return createScreenshot(webview, width, height);
    }

    @Override
    public void addBookmarkFromTab() {
        Tab currentTab = getCurrentTab();
        if (currentTab != null) {
            String url = currentTab.getUrl();
            if (TextUtils.isEmpty(url) || urlFilter.handleHomeUrl(url, currentTab)
                    || "browser:incognito".equals(url)) {
                Toast.makeText(activity, R.string.msg_bookmark_failed_with_invalid_url,
                        Toast.LENGTH_SHORT).show();
                return;
            }
            if (BrowserDb.getSpeedialCount(activity.getContentResolver()) >= maxSpeedDialCount) {
                Toast.makeText(activity, R.string.limit_of_speeddials_exceeded, Toast.LENGTH_SHORT).show();
            } else {
                if (BrowserUtils.isSdkBelow16()) {
                    saveTabBookmark(currentTab);
                } else {
                    new AddBookmarkTask(this, currentTab).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        }
    }

    /**
     * The tab builds its bookmark values. If they cannot be filled, a toast is shown; otherwise a
     * background task saves them.
     */
    private void saveTabBookmark(Tab tab) {
        ContentValues values = tab.createBookmarkValues();

        if (! tab.fillBookmarkValues(values)) {
            Toast.makeText(activity, R.string.msg_bookmark_failed_with_invalid_url,
                    Toast.LENGTH_SHORT).show();
        } else {
            new SaveBookmarkTask(this, values).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Create bitmap by input webview for screen capture
     * 
     * @param in [in] -- input web view which need to save as bitmap
     * @param w [in] -- desired width of target bitmap
     * @param h [in] -- desired height of target bitmap
     * @return the screenshot, or null if the web view has no content
     */
    public static Bitmap createScreenshot(WebView in, int w, int h) {
        // The result is a full-colour w by h bitmap. The canvas is scaled by the inverse of the
        // zoom so the page is drawn at scale 1; a zoom of 2.0 gives a canvas scale of 0.5. The
        // caller owns and recycles the result.
        Bitmap b = null;
        if (in == null || (in.getContentHeight() == 0)
                || (in.getContentWidth() == 0)) {
            return b;
        }

        Logger.verbose(LOGTAG, "createScreenshot width = " + w);
        Logger.verbose(LOGTAG, "createScreenshot height = " + h);

        b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas tmpCanvas = new Canvas(b);
        Logger.verbose(LOGTAG, "scale = " + in.getScale());
        tmpCanvas.scale(1 / in.getScale(), 1 / in.getScale());
        if (in instanceof BoatWebView) {
            ((BoatWebView) in).drawContent(tmpCanvas);
        } else {
            in.draw(tmpCanvas);
        }
        return b;
    }

    /**
     * Same steps as captureScaledBitmap, sharing the same buffer, except that the canvas releases
     * the buffer on every platform version.
     */
    public static Bitmap createScaledScreenshot(WebView inputWebView, int desWidth, int desHeight) {
        Bitmap img = null;
        if (inputWebView == null || (inputWebView.getContentHeight() == 0)
                || (inputWebView.getContentWidth() == 0)) {
            return img;
        }
        int tmpWidth = desWidth * 2;
        int tmpHeight = desHeight * 2;
        if (screenshotBuffer == null || screenshotBuffer.getWidth() != tmpWidth
                || screenshotBuffer.getHeight() != tmpHeight) {
            if (screenshotBuffer != null) {
                screenshotBuffer.recycle();
                screenshotBuffer = null;
            }
            screenshotBuffer = Bitmap.createBitmap(tmpWidth, tmpHeight, Bitmap.Config.RGB_565);
        }
        Canvas tmpCanvas = new Canvas(screenshotBuffer);

        float rat = (float) tmpWidth / (inputWebView.getContentWidth() * inputWebView.getScale());
        tmpCanvas.scale(rat, rat);
        if (inputWebView instanceof BoatWebView) {
            ((BoatWebView) inputWebView).drawContent(tmpCanvas);
        } else {
            inputWebView.draw(tmpCanvas);
        }
        img = Bitmap.createScaledBitmap(screenshotBuffer, desWidth, desHeight, true);
        tmpCanvas.setBitmap(null);
        return img;
    }

    /**
     * Open the icon database.
     */
    private void openIconDatabase() {
        // The icon database lives in the app's private "icons" directory; onDestroy closes it the
        // same way, also catching failures.
        try {
            WebIconDatabase.getInstance().open(
                    activity.getDir("icons", 0).getPath());
        } catch (Exception e) {
            // Ignore - icons are not essential.
            Logger.error(LOGTAG, "retainIconsOnStartup", e);
        }
    }

    @SuppressWarnings("deprecation")
    void copyToClipboard(CharSequence content) {
        ClipboardManager cm = (ClipboardManager) activity
                .getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            try {
                cm.setText(content);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * With room for another tab, a new tab is created, the old one is detached from the UI, and
     * the new one becomes current before its params load. Without room, the current tab is reused
     * and returned. The result is null when there is neither room nor a current tab.
     */
    private Tab openNewTab(TabInfo openParam) {
        Tab newTab = null;
        Tab t = tabManager.getCurrentTab();
        if (tabManager.canCreateNewTab()) {
            newTab = tabManager.createTab(openParam);
            if (t != null) {
                uiController.detachTab(t);
            }
            tabManager.setCurrentTab(newTab);
            uiController.setActiveTab(newTab);
            if (! openParam.isEmpty()) {
                handleTabParams(newTab, openParam);
            }
        } else {
            // no room for a new tab, reuse the current one
            uiController.resetTitleAndIcon(t);
            if (! openParam.isEmpty()) {
                handleTabParams(t, openParam);
            }
            newTab = t;
        }

        return newTab;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        Logger.verbose(LOGTAG, "------------------------onCreateContextMenu  v = " + v);
        if (contextMenuType == CONTEXT_MENU_TAB) {
            if (contextMenuTab != null) {
                MenuInflater inflater = activity.getMenuInflater();
                String url = contextMenuTab.getUrl();
                if (HomeManager.isHomeUrl(url)) {
                    url = "boat://home";
                }
                Logger.verbose(LOGTAG, "onCreateContextMenu tab url = " + url);
                if (!TextUtils.isEmpty(url)) {
                    inflater.inflate(R.menu.browser_context_menu, menu);
                    menu.setGroupVisible(R.id.TAB_CONTEXT_MENU, true);

                    MenuItem addBmFromCtxMu = menu.findItem(R.id.add_bookmark_from_context_menu_id);
                    MenuItem newBookmarkItem = menu.findItem(R.id.new_bookmark_context_menu_id);
                    MenuItem editBookmarkItem = menu.findItem(R.id.edit_bookmark_context_menu_id);
                    MenuItem closeOthersItem = menu.findItem(R.id.close_other_tabs_context_menu_id);
                    // Restore is offered only when the model holds a closed tab, and closing the
                    // other tabs only when more than one tab is open.
                    menu.findItem(R.id.restore_tab_context_menu_id).setVisible(tabManager.hasClosedTab());

                    if (tabManager.getTabCount() <= 1) {
                        closeOthersItem.setVisible(false);
                    } else {
                        closeOthersItem.setVisible(true);
                    }

                    // Home pages get no bookmark items. For other pages, the bookmark lookup
                    // chooses between the new and the edit item, and the speed dial item stays
                    // visible.
                    if (HomeManager.isHomeUrl(url)) {
                        addBmFromCtxMu.setVisible(false);
                        newBookmarkItem.setVisible(false);
                        editBookmarkItem.setVisible(false);
                    } else {
                        contextBookmark = BookmarkManager.getBookmarkUriByUrl(
                                activity.getContentResolver(), url);
                        if (contextBookmark == null) {
                            newBookmarkItem.setVisible(true);
                            editBookmarkItem.setVisible(false);
                        } else {
                            editBookmarkItem.setVisible(true);
                            newBookmarkItem.setVisible(false);
                        }
                        addBmFromCtxMu.setVisible(true);
                    }

                    // Hides every hit-test group, because the resource holds all menus at once.
                    menu.setGroupVisible(R.id.YOUTUBE_CONTEXT_MENU, false);
                    menu.setGroupVisible(R.id.PHONE_CONTEXT_MENU, false);
                    menu.setGroupVisible(R.id.EMAIL_CONTEXT_MENU, false);
                    menu.setGroupVisible(R.id.GEO_CONTEXT_MENU, false);
                    menu.setGroupVisible(R.id.IMAGE_CONTEXT_MENU, false);
                    menu.setGroupVisible(R.id.ANCHOR_CONTEXT_MENU, false);

                    contextMenuType = CONTEXT_MENU_NONE;
                }
            }
        } else if (contextMenuType == CONTEXT_MENU_TEXT) {
            // Text menu for the current page URL: copy the URL, share unless it is a home page,
            // and paste from the clipboard.
            MenuInflater inflater = activity.getMenuInflater();
            String url = getCurrentUrl();
            if (HomeManager.isHomeUrl(url)) {
                url = "boat://home";
            }
            Logger.verbose(LOGTAG, "onCreateContextMenu url = " + url);

            if (!TextUtils.isEmpty(url)) {
                inflater.inflate(R.menu.browser_context_menu, menu);

                menu.setGroupVisible(R.id.TEXT_CONTEXT_MENU, true);
                menu.findItem(R.id.copy_url_context_menu_id).setOnMenuItemClickListener(
                        new CopyTextClickListener(this, url));

                MenuItem sharePageItem = menu
                        .findItem(R.id.share_page_context_menu_id);
                sharePageItem
                        .setVisible(!HomeManager.isHomeUrl(url));

                MenuItem tmpMenuItemGo = menu.findItem(R.id.paste_and_go_context_menu_id);
                MenuItem tmpMenuItemSearch = menu.findItem(R.id.search_web_context_menu_id);

                // Clipboard text that is a valid URL shows paste-and-go; any other text shows
                // search; an empty clipboard or no clipboard service shows neither. The chosen
                // item gets a listener holding that text.
                ClipboardManager cmManager = (ClipboardManager) activity
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                if (cmManager == null) {
                    tmpMenuItemGo.setVisible(false);
                    tmpMenuItemSearch.setVisible(false);
                } else {
                    String pgStr = null;
                    if (cmManager.getText() != null) {
                        pgStr = cmManager.getText().toString();
                    }
                    Logger.verbose(LOGTAG, "pgStr = " + pgStr);
                    if (TextUtils.isEmpty(pgStr)) {
                        tmpMenuItemGo.setVisible(false);
                        tmpMenuItemSearch.setVisible(false);
                    } else if (UrlUtils.isValidUrl(pgStr)) {
                        tmpMenuItemGo.setVisible(true);
                        tmpMenuItemSearch.setVisible(false);
                        tmpMenuItemGo.setOnMenuItemClickListener(new PasteClickListener(this, pgStr));
                    } else {
                        tmpMenuItemGo.setVisible(false);
                        tmpMenuItemSearch.setVisible(true);
                        tmpMenuItemSearch.setOnMenuItemClickListener(new PasteClickListener(this, pgStr));
                    }
                }
                menu.setGroupVisible(R.id.YOUTUBE_CONTEXT_MENU, false);
                menu.setGroupVisible(R.id.PHONE_CONTEXT_MENU, false);
                menu.setGroupVisible(R.id.EMAIL_CONTEXT_MENU, false);
                menu.setGroupVisible(R.id.GEO_CONTEXT_MENU, false);
                menu.setGroupVisible(R.id.IMAGE_CONTEXT_MENU, false);
                menu.setGroupVisible(R.id.ANCHOR_CONTEXT_MENU, false);
                contextMenuType = CONTEXT_MENU_NONE;
            }
        } else {
            // Hit-test menu: nothing is built when nothing was touched or when an edit field was
            // touched.
            WebView webView = (WebView) v;
            WebView.HitTestResult result = webView.getHitTestResult();
            if (result != null) {
                int type = result.getType();
                if (type == WebView.HitTestResult.UNKNOWN_TYPE) {
                    Logger.warn(LOGTAG,
                            "We should not show context menu when nothing is touched");
                    return; // no handling
                } else if (type == WebView.HitTestResult.EDIT_TEXT_TYPE) {
                    // no context menu for text fields
                    return;
                }
                // The YouTube group appears only when the touched URL is a YouTube thumbnail or
                // watch URL and the app is installed. The image group is hidden whenever the
                // YouTube group is shown.
                contextMenuUrl = result.getExtra();
                boolean isYoutubeUrl = BrowserUtils.isYoutubeThumbnailUrl(contextMenuUrl);
                boolean isYoutubeVideo = BrowserUtils.isYoutubeWatchUrl(contextMenuUrl);
                boolean isYoutubeAppInstalled = (isYoutubeUrl || isYoutubeVideo)
                        && BrowserUtils.isYoutubeAppInstalled(activity);

                ContextMenuItemListener menuClickListener = new ContextMenuItemListener(
                        this, isYoutubeUrl);
                MenuInflater inflater = activity.getMenuInflater();
                inflater.inflate(R.menu.browser_context_menu, menu);

                menu.setGroupVisible(R.id.YOUTUBE_CONTEXT_MENU, isYoutubeAppInstalled);
                menu.setGroupVisible(R.id.PHONE_CONTEXT_MENU, type == WebView.HitTestResult.PHONE_TYPE);
                menu.setGroupVisible(R.id.EMAIL_CONTEXT_MENU, type == WebView.HitTestResult.EMAIL_TYPE);
                menu.setGroupVisible(R.id.GEO_CONTEXT_MENU, type == WebView.HitTestResult.GEO_TYPE);
                boolean showImageMenu = !isYoutubeAppInstalled &&
                        (type == WebView.HitTestResult.IMAGE_TYPE || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE);
                menu.setGroupVisible(R.id.IMAGE_CONTEXT_MENU, showImageMenu);
                menu.setGroupVisible(R.id.ANCHOR_CONTEXT_MENU, type == WebView.HitTestResult.SRC_ANCHOR_TYPE
                        || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE);

                // Share and save are hidden for image sources that are null or start with "file".
                if (showImageMenu) {
                    boolean sourceValid = contextMenuUrl != null && !contextMenuUrl.startsWith("file");

                    menu.findItem(R.id.share_image_context_menu_id).setVisible(sourceValid);
                    menu.findItem(R.id.save_image_context_menu_id).setVisible(sourceValid);
                }

                if (isYoutubeAppInstalled) {
                    menu.findItem(R.id.open_with_youtube_context_menu_id).setOnMenuItemClickListener(menuClickListener);
                }

                // Each type gets its header and listeners. An anchor around an image falls through
                // from the anchor case into the image case, so it gets both the link items and the
                // image items.
                switch (type) {
                    case WebView.HitTestResult.PHONE_TYPE:
                        menu.setHeaderTitle(Uri.decode(contextMenuUrl));
                        menu.findItem(R.id.dial_context_menu_id).setOnMenuItemClickListener(menuClickListener);
                        menu.findItem(R.id.add_contact_context_menu_id).setOnMenuItemClickListener(menuClickListener);
                        menu.findItem(R.id.copy_phone_context_menu_id).setOnMenuItemClickListener(
                                new CopyTextClickListener(this, contextMenuUrl));
                        break;

                    case WebView.HitTestResult.GEO_TYPE:
                        menu.setHeaderTitle(contextMenuUrl);
                        menu.findItem(R.id.map_context_menu_id).setOnMenuItemClickListener(menuClickListener);
                        menu.findItem(R.id.copy_geo_context_menu_id).setOnMenuItemClickListener(
                                new CopyTextClickListener(this, contextMenuUrl));
                        break;

                    case WebView.HitTestResult.EMAIL_TYPE:
                        menu.setHeaderTitle(contextMenuUrl);
                        menu.findItem(R.id.email_context_menu_id).setOnMenuItemClickListener(menuClickListener);
                        menu.findItem(R.id.copy_mail_context_menu_id).setOnMenuItemClickListener(
                                new CopyTextClickListener(this, contextMenuUrl));
                        break;

                    case WebView.HitTestResult.SRC_ANCHOR_TYPE:
                    case WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE:
                        menu.setHeaderTitle(contextMenuUrl);
                        // Open in a new tab and open in the background both depend on room for
                        // another tab. Sharing a link is offered only if some app resolves a
                        // plain-text ACTION_SEND.
                        menu.findItem(R.id.open_in_new_tab_context_menu_id).setVisible(tabManager.canCreateNewTab());
                        menu.findItem(R.id.open_in_background_context_menu_id).setVisible(tabManager.canCreateNewTab());
                        menu.findItem(R.id.bookmark_link_context_menu_id).setVisible(BookmarkManager.isSchemeUrl(contextMenuUrl));
                        PackageManager packageMgr = activity.getPackageManager();
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        ResolveInfo resolveInfo = packageMgr.resolveActivity(shareIntent,
                                PackageManager.MATCH_DEFAULT_ONLY);
                        menu.findItem(R.id.share_link_context_menu_id).setVisible(resolveInfo != null);
                        // A plain link stops here. Saving a link is hidden on platforms that
                        // BrowserUtils reports as API 7 or lower.
                        if (type == WebView.HitTestResult.SRC_ANCHOR_TYPE) {
                            if (!BrowserUtils.isSdkAbove7()) {
                                menu.findItem(R.id.save_link_context_menu_id).setVisible(false);
                            }
                            break;
                        }
                        // an image anchor also gets the image items
                    case WebView.HitTestResult.IMAGE_TYPE:
                        menu.setHeaderTitle(contextMenuUrl);
                        menu.findItem(R.id.view_image_context_menu_id).setOnMenuItemClickListener(menuClickListener);
                        menu.findItem(R.id.share_image_context_menu_id).setOnMenuItemClickListener(
                                new ImageShareClickListener(this, contextMenuUrl));
                        menu.findItem(R.id.set_wallpaper_context_menu_id).setOnMenuItemClickListener(
                                new SetWallpaperClickListener(activity, contextMenuUrl));
                        break;

                    default:
                        Logger.warn(LOGTAG, "We should not get here.");
                        break;
                }
                // For internal URLs, the image items and the header title are dropped whatever the
                // type.
                if (BrowserUtils.isInternalUrl(contextMenuUrl)) {
                    menu.setGroupVisible(R.id.IMAGE_CONTEXT_MENU, false);
                    menu.setHeaderTitle(null);
                }
            }
        }
    }

    // /////////////////////////////////////////////////////////////////////////////
    // Override functions for WebViewClient / WebChromeClient
    // /////////////////////////////////////////////////////////////////////////////

    @Override
    public void onTabChanged(Tab tab, boolean updateMenu) {
        // A change that also updates the menu starts over: the quit warning is re-armed and the
        // page is no longer counted as finished.
        if (updateMenu) {
            quitArmed = true;
            pageFinished = false;
        }

        uiController.onTabChanged(tab, updateMenu);
    }

    @Override
    public void setTabProgress(Tab tab, int newProgress) {
        uiController.onProgressChanged(tab, newProgress);
    }

    @Override
    public void onTabStatusChanged(Tab tab, int status) {
        // According to the status change, update the UI
        uiController.onTabStatusChanged(tab, status);
    }

    @Override
    public void onUrlChanged(String url) {
        uiController.onUrlChanged(url);
    }

    @Override
    public boolean showDialog(String title, DialogParams dp) {
        return uiController.showDialog(title, dp);
    }

    public void setHomeTitle(String title) {
        uiController.setHomeTitle(title);
    }

    public boolean showProgressDialog(String title, ProgressParams dp) {
        return uiController.showProgressDialog(title, dp);
    }

    private Toast toast = null;
    @Override
    public void showToast(int textSrcId, int duration) {
        showToastMessage(activity.getString(textSrcId), duration);
    }

    @Override
    public void showToastMessage(String msg, int duration) {
        // One Toast is reused, so a new message replaces the text of one still showing instead of
        // queuing behind it.
        if (toast == null) {
            toast = Toast.makeText(activity.getApplicationContext(), msg, duration);
        } else {
            toast.setText(msg);
        }
        toast.show();
    }

    @Override
    public boolean isNetworkAvailable() {
        return networkAvailable;
    }

    // ////////////////////////////////////////////
    // Override functions for WebViewClient
    @Override
    public void onPageStarted(Tab tab, WebView view, String url, Bitmap favicon) {
        // Page start: a background load gets its timers resumed, the finish state is reset, and
        // the favicon thumbnail is saved. The clipper's JavaScript interface is added before the
        // UI is told.
        Logger.verbose(LOGTAG, "onPageStarted url = " + url);
        removeMessages(MSG_CHECK_PAGE_FINISH, view);

        if (activity.isPaused()) {
            resumeWebViewTimers(tab);
        }

        onPageProgress(tab);
        pageFinished = false;

        saveThumbnail(favicon, url, null);
        clipper.addJavascriptInterface(view, null);
        uiController.onPageStarted(tab, view, url, favicon);
    }

    @Override
    public void onPageFinished(Tab tab) {
        // While paused, once the background tab's timers are deactivated, the wake lock from
        // onPause is released early and its timed release is cancelled.
        if (activity.isPaused() && isTabInBackground(tab) && cpuWakeLock.isHeld()) {
            handler.removeMessages(MSG_RELEASE_WAKELOCK);
            cpuWakeLock.release();
        }

        uiController.onPageFinished(tab);

        // Method tracing, if on, stops after this first finished page.
        if (methodTracing) {
            methodTracing = false;
            Debug.stopMethodTracing();
        }

        // Each finished page asks the recovery handler to save, when recovery is enabled.
        updateRestoreRecovery();
    }

    @Override
    public boolean shouldOverrideUrl(WebView view, String url) {
        if (activity.isExiting()) {
            return true;
        }
        if (clipper.handleClipUrl(view, url)) {
            return true;
        }
        if (urlFilter.handleHomeUrl(url, tabManager.getTabFromView(view))) {
            return true;
        }
        if (url.startsWith(WTAI_WP)) {
            if (url.startsWith(WTAI_MC)) {
                Intent in1 = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:"
                        + url.substring(WTAI_MC.length())));
                activity.startActivity(in1);
                return true;
            } else if (url.startsWith(WTAI_SD) || url.startsWith(WTAI_AP)) {
                return false;
            }
        }

        // let the host manage "about:" urls
        if (url.startsWith("about:")) {
            return false;
        } else if (BrowserDb.openBoatLink(this, url)) {
            return true;
        } else if (BrowserUtils.canResolveUriForPackage(activity, url, "com.android.vending")){
            if (BrowserDb.isBoatMobUrl(view.getUrl())) {
                BrowserUtils.openUrlPreferringPlayStore(activity, url);
            } else if (UrlUtils.isValidUrl(url)) {
                this.uiController.openWithApp(url, 0);
            } else {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setPackage("com.android.vending");
                try {
                    activity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return true;
        } else if (BrowserUtils.isYoutubeWatchUrl(url) && ! BrowserUtils.isYoutubeHost(getCurrentUrl()) && BrowserUtils.isYoutubeAppInstalled(activity)) {
            this.uiController.openWithApp(url, 1);
            return true;
        } else if (BrowserUtils.canResolveUriForPackage(activity, url, "com.google.android.apps.maps")) {
            this.uiController.openWithApp(url, 2);
            return true;
        } else {
            // deal with "*" phone number, let webview open sendTo APP.
            try {
                // tel: URLs containing "*", "#" or its encoded form "%23" stay with the web view.
                if (url.startsWith("tel:")
                    && (url.contains("*") || url.contains("#") || url.contains("%23"))) {
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // URLs that do not start with "http" are parsed as intents; a URI that cannot be
            // parsed is left to the web view.
            if (!url.startsWith("http") || url.startsWith("file://")) {
                // Parse the url into pieces
                Intent intent = null;
                try {
                    intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                } catch (URISyntaxException ex) {
                    Logger.warn("Browser", "Bad URI " + url + ": " + ex.getMessage());
                    return false;
                }

                // If no application can resolve the intent, search the market for its package.
                ResolveInfo info = activity.getPackageManager().resolveActivity(
                        intent, 0);
                // When no activity resolves the intent but it names a package, a market search for
                // that package opens instead. Without a package, the web view keeps the URL.
                if (info == null) {
                    String packagename = intent.getPackage();
                    if (packagename != null) {
                        Uri uri = Uri.parse("market://search?q=pname:"
                                + packagename);
                        intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        activity.startActivity(intent);
                        return true;
                    }
                    return false;
                }
                // sanitize the Intent, ensuring web pages can not bypass
                // browser security (only access to BROWSABLE activities).
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                // The selector is cleared only where the API exists, from version 15 on.
                if (android.os.Build.VERSION.SDK_INT >= 15) {
                    intent.setSelector(null);
                }
                try {
                    // startActivityIfNeeded returns false when this activity itself would handle
                    // the intent; the URL then falls through to the checks below.
                    if (activity.startActivityIfNeeded(intent, -1)) {
                        return true;
                    }
                } catch (ActivityNotFoundException ex) {
                    // No applications can handle it.
                }
            }
            // While MENU is held, the link opens in a new tab and the options menu closes.
            if (isMenuKeyDown()) {
                openTab(new TabInfo(url));
                activity.closeOptionsMenu();
                return true;
            }
            return false; // let WVC load it.
        }
    }
    
    private boolean isMenuKeyDown(){
        return menuKeyDown;
    }
    
    @Override
    public boolean shouldOverrideKeyEvent(WebView view,KeyEvent event) {
        if (isMenuKeyDown()) {
            // only check shortcut key when MENU is pressed.
            return activity.getWindow().isShortcutKey(event.getKeyCode(), event);
        }

        return false;
    }
    
    @Override
    public void onPageProgress(Tab tab) {
        // At 100 % a check is scheduled 500 ms later, replacing any pending one. checkPageFinished
        // then confirms the page before counting it as finished.
        if ((tab.getProgress() == 100) && !isPageFinished()) {
            HashMap<String, Object> data = new HashMap<String, Object>();
            data.put("webview", tab.getMainView());
            handler.removeMessages(MSG_CHECK_PAGE_FINISH);
            sendDelayedMessage(MSG_CHECK_PAGE_FINISH, 0, 0, data, 500);
        }

        uiController.onProgress(tab);
    }

    @Override
    public void onTabActivated(Tab tab) {
        // Only the active tab updates the shared loading indicator.
        if (tab.isActive()) {
            uiController.updateLoadingState(tab.isLoading());
        }
    }

    @Override
    public void loadUrl(Tab aTab, String url) {
        Logger.verbose(LOGTAG, "loadUrlInternal url = " + url);
        // Home URLs are handled by urlFilter. Others are resolved for special forms before the tab
        // loads them. A null tab does nothing.
        if (aTab != null && !urlFilter.handleHomeUrl(url, aTab)) {
            aTab.loadUrl(BrowserUtils.resolveSpecialUrl(activity, url), null);
        }
    }

    @Override
    public void onReceivedSslError(
            WebView view,
            SslErrorHandler handler,
            SslError error) {
        sslAuthHandler.onReceivedSslError(view, handler, error);
    }

    @Override
    public void onReceivedHttpAuthRequest(HttpAuthHandler handler,
            final String host, final String realm, String username, String password, String type, int nonceCount)
    {
        sslAuthHandler.onReceivedHttpAuthRequest(handler, host, realm, username, password, type, nonceCount);
    }

    @Override
    public void onTabAttached(Tab tab) {
        // The UI is told only when the tab has a sub-window.
        WebView webView = tab.getSubWindow();
        if (webView != null) {
            uiController.onTabAttached(tab);
        }
    }

    @Override
    public synchronized Tab createTab(String url, boolean closeOnExit) {
        return uiController.openTab(url, closeOnExit);
    }

    /**
     * Reuses an existing tab for new content. Title and icon are reset, the tab is detached, and
     * the model resets it. The tab becomes active by switching, or by re-attaching if it is
     * already current. Params load only if the reset succeeded.
     */
    public void attachTab(Tab tab, TabInfo info) {
        uiController.resetTitleAndIcon(tab);
        uiController.detachTab(tab);
        boolean result = tabManager.resetTab(tab, info);
        if (getCurrentTab() != tab) {
            switchToTab(tab);

            if (result) {
                handleTabParams(tab, info);
            }
        } else {
            uiController.setActiveTab(tab);
            if (result) {
                handleTabParams(tab, info);
            }
        }
    }

    @Override
    public boolean switchToTab(Tab tab) {
        // Returns false without change while exiting, for null, or for the tab already current.
        // Otherwise the old tab is detached before the model and then the UI switch.
        if (activity.isExiting() || tab == null) {
            return false;
        }
        final Tab currentTab = tabManager.getCurrentTab();
        if (tab == currentTab) {
            return false;
        }
        if (currentTab != null) {
            uiController.detachTab(currentTab);
        }
        tabManager.setCurrentTab(tab);
        uiController.setActiveTab(tab);
        return true;
    }

    @Override
    public void createNewTab(boolean privateBrowsing) {
        // Opens a normal or private tab in the model and makes it current.
        final Tab tab = tabManager.openNewTab(privateBrowsing);
        switchToTab(tab);
    }

    @Override
    public boolean isPageFinished() {
        return pageFinished;
    }

    @Override
    public void showCustomView(
            View view,
            int requestedOrientation,
            WebChromeClient.CustomViewCallback callback) {
        uiController.showCustomView(view, requestedOrientation, callback);
    }

    @Override
    public void onHomeClosed() {
        uiController.onHomeClosed();
    }

    @Override
    public Bitmap getDefaultIcon() {
        // Decoded once and cached; cleanUpActivity recycles it.
        if (defaultIcon == null) {
            defaultIcon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.app_web_browser_sm);
        }
        return defaultIcon;
    }

    @Override
    public View getEmptyView() {
        // Inflated once without a parent and reused for every caller.
        if (emptyView == null) {
            emptyView = LayoutInflater.from(activity).inflate(R.layout.just_empty_view, null);
        }
        return emptyView;
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        // Each request replaces the previous upload handler. onDestroy cancels it if it has not
        // delivered its result.
        fileChooser = new FileUploadHandler(this);
        fileChooser.openFileChooser(uploadMsg, acceptType, capture);
    }

    @Override
    public void attachSubWindow(Tab tab) {
        uiController.attachSubWindow(tab);
    }

    @Override
    public void dismissSubWindow(Tab tab) {
        uiController.removeSubWindow(tab);
    }

    @Override
    public void hideCustomView() {
        uiController.hideCustomView();
    }

    /**
     * Menus and popups close while text is being selected in a page.
     */
    @Override
    public void onSelectionStart(WebView view) {
        uiController.dismissPopups();
    }

    @Override
    public void onSelectionDone(WebView view) {
        view.requestFocus();
    }

    @Override
    public void resetTitleAndIcon(Tab tab) {
        uiController.resetTitleAndIcon(tab);
    }

    @Override
    public boolean isUiIdle() {
        // Counts as idle once the activity reference is null, or while the UI is not busy.
        return activity == null || !uiController.isBusy();
    }

    // /////////////////////////////////////////////////////////////////////////

    /**
     * Handles the back key: goes back in the tab if possible, closes a tab opened
     * from another tab or app, or quits the browser after a second press.
     */
    @Override
    public void goBackOnePageOrQuit() {
        // The first match wins: go back in the tab, return to the parent tab and close this one,
        // close a tab made for another app, go home if the settings say so, and otherwise warn
        // first and quit on the next press.
        Tab current = tabManager.getCurrentTab();
        if (current == null) {
            finishActivity();
            return;
        }

        if (current.canGoBack()) {
            current.goBack();
            return;
        }

        // If the current tab was opened from another tab, close it and go back to the parent.
        final Tab parent = current.getParentTab();
        if (parent != null) {
            switchToTab(parent);
            closeTab(current);
            return;
        }

        // Close tabs that were created for another app.
        if (current.isCloseOnBack()) {
            // A single tab made for another app finishes the browser. Otherwise the tab is
            // removed, the task moves behind the calling app, and the first remaining tab becomes
            // current.
            tabManager.getCurrentTab().setCloseOnBack(false);
            if (tabManager.getTabCount() == 1) {
                finishActivity();
                return;
            }

            // The paused flag is set to true for one call so isTabInBackground stops the tab's
            // timers if it is idle, then the flag is put back as it was.
            final boolean paused = activity.isPaused();
            if (paused) {
                Logger.error(LOGTAG, "BrowserActivity is already paused while handing goBackOnePageOrQuit.");
            }
            activity.setPaused(true);
            isTabInBackground(current);
            activity.setPaused(paused);
            uiController.detachTab(current);
            tabManager.removeTab(current);
            // Move the task to back so that the user returns to the previous app.
            activity.moveTaskToBack(true);
            switchToTab(tabManager.getTab(0));
            return;
        }

        if (settings.isBackToHomeEnabled()) {
            this.uiController.goHome();
            return;
        }

        // The first press shows the warning and disarms. TimeoutTask runs ten seconds later on a
        // new Timer; a second press before the flag is set again finishes the activity.
        if (quitArmed) {
            showToast(R.string.msg_quit_app, Toast.LENGTH_LONG);
            quitArmed = false;

            Timer timerToResetQuitArmed = new Timer();
            timerToResetQuitArmed.schedule(new TimeoutTask(this), 10000);
            return;
        } else {
            finishActivity();
            return;
        }

    }

    @Override
    public void focusWebView(Tab tab, BoatWebView webview) {
        // set focus to webview
        if (tab.isActive() && !uiController.getTitleBar().isEditing()) {
            // Focus moves only for the active tab, and not while the title bar is being edited.
            WebView w = getCurrentWebView();
            if (w != null) {
                w.requestFocus();
            }
        }
    }

    @Override
    public void attachHomeView(ViewGroup container) {
        // One home view is moved between containers. A view can have only one parent, so it is
        // removed from the old one before being added full size to the new one.
        HomeView view = uiController.getHomeView();
        ViewParent parent = view.getParent();

        if (parent != container) {
            if (null != parent) {
                ((ViewGroup) parent).removeView(view);
            }
            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        // set focus to webview
        WebView w = getCurrentWebView();
        if (w != null) {
            w.requestFocus();
        }
    }

    @Override
    public void showHomeView(Tab tab, ViewGroup container) {
        // A container that is not VISIBLE (0) reports a home view event before the home view is
        // shown in it.
        if (0 != container.getVisibility()) {
            StatsReporter.onEvent(activity, "show_homeview");
            Logger.verbose(LOGTAG, "onSwitchToHome======");
        }

        HomeView homeView = uiController.getHomeView();
        homeView.refreshViews();

        // show home view if needed
        Logger.verbose(LOGTAG, this +  " set mInHome = true inForeground = " + tab.isActive());
        // The shared home view is moved into this container only for the active tab; inactive tabs
        // get only the refresh.
        if (tab.isActive()) {
            ViewParent vp = homeView.getParent();
            if (vp != container) {
                if (null != vp) {
                    ((ViewGroup) vp).removeView(homeView);
                }
                container.addView(homeView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                Logger.verbose(LOGTAG, "switchToHome add home view into home container ===");
            }
        }
    }

    @Override
    public void addHomeItem(String v) {
        uiController.addHomeItem(v);
    }

    /**
     * A page asked to download a file: it goes to the download manager.
     */
    @Override
    public void startDownload(DownloadInfo info) {
        // The download helper is created on first use and then reused.
        if (downloadHelper == null) {
            downloadHelper = new DownloadHelper(activity);
        }
        downloadHelper.startDownload(info.url, info.userAgent, info.contentDisposition,
                info.mimeType, info.contentLength, null);
    }

    @Override
    public BrowserActivity getActivity() {
        return activity;
    }

    @Override
    public TabContainer getUi() {
        return uiController;
    }

    @Override
    public void addTab(Tab tab) {
        tabManager.addTab(tab);
    }

    @Override
    public void dismissDialog(String title) {
        uiController.dismissDialog(title);
    }

    @Override
    public BoatWebView getCurrentTopWebView() {
        // The tab's top web view, or null when there is no current tab.
        Tab tab = getCurrentTab();
        return tab == null ? null : tab.getTopWebView();
    }

    /**
     * The UI bound the tab anew; the session copy kept for recovery follows.
     */
    @Override
    public void notifyTabChanged(Tab tab) {
        updateRestoreRecovery();
    }

    @Override
    public void updateTabViews(Tab tab) {
        uiController.updateTabInfo(tab);
    }

    /**
     * Goes to the neighbouring tab, wrapping around at either end.
     */
    @Override
    public void switchTab(boolean left) {
        // Wraps around at both ends. With 4 tabs, going left from index 0 gives (−1 + 4) % 4 = 3,
        // and going right from 3 gives (4 + 4) % 4 = 0. A single tab does nothing.
        int count = tabManager.getTabCount();
        if (count > 1) {
            int index = tabManager.getCurrentIndex() + (left ? -1 : 1);
            switchToTab(tabManager.getTab((index + count) % count));
        }
    }

    /**
     * Message 5: the page of the main web view still reports 100 % half a second after it got
     * there, so it counts as finished and its speed dial, if any, gets a new thumbnail.
     */
    final void checkPageFinished(BoatWebView view) {
        // Comparing with the main web view ignores checks for a view that stopped being the main
        // one within the half second, for example after a tab switch.
        if (!pageFinished && view == getMainWebView() && view.getProgress() == 100) {
            pageFinished = true;
            updateSpeedDialThumbnail(view, null);
        }
    }

    @Override
    public BoatWebView getCurrentWebView() {
        return (tabManager == null) ? null : tabManager.getCurrentWebView();
    }

    @Override
    public BoatWebView getMainWebView() {
        return (tabManager == null) ? null : tabManager.getMainWebView();
    }

    @Override
    public Tab getCurrentTab() {
        return (tabManager == null) ? null : tabManager.getCurrentTab();
    }

    public String getCurrentUrl() {
        WebView webView = getCurrentWebView();
        return (webView == null) ? null : webView.getUrl();
    }

    @Override
    public boolean hasPendingAuth() {
        return sslAuthHandler.hasPendingAuth();
    }

    @Override
    public void resetAuthState() {
        sslAuthHandler.reset();
    }

    @Override
    public boolean isLoading() {
        Tab tab = getCurrentTab();
        return (tab == null) ? false : tab.isLoading();
    }

    @Override
    public void stopCurrentLoading(boolean showNonLoadingMessage) {
        // Stopping counts as finishing: the flag is set first, then the tab's client gets the same
        // onPageFinished call a real finish would make.
        pageFinished = true;

        WebView view = getCurrentWebView();
        if (view != null) {
            view.stopLoading();
        }
        // connect the common code of stop and finish
        Tab tab = tabManager.getCurrentTab();
        if (tab != null) {
            tab.getWebViewClient().onPageFinished(view, view.getUrl());
        }

        if (showNonLoadingMessage) {
            showToast(R.string.msg_page_not_loading, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void reloadTab(Tab tab) {
        // Reloads the tab's top web view, recreating urlFilter if cleanup dropped it. Home URLs
        // are handled by urlFilter and not reloaded, and empty URLs are ignored.
        if (null != tab) {
            BoatWebView w = tab.getTopWebView();
            if (w != null) {
                if (urlFilter == null) {
                    urlFilter = new HomeManager(activity);
                }
                String url = tab.getUrl();
                Logger.verbose(LOGTAG, "reload url = " + url);
                if (! TextUtils.isEmpty(url) && ! urlFilter.handleHomeUrl(url, tab)) {
                    w.stopLoading();
                    w.reload();
                }
            }
        }
    }

    @Override
    public boolean closeTab(Tab tab) {
        if (null == tab) {
            return false;
        }

        // Counts only tabs of the same kind, private or normal. Closing the last private tab
        // leaves private browsing. The last normal tab is kept, cleared and reset to the homepage,
        // and false is returned. Other tabs are removed after the current one hands over to the
        // next tab.
        boolean inBg = tab.isPrivateBrowsing();
        int numOfTabs = tabManager.getTabCount(inBg);
        if (1 == numOfTabs) {
            // for last tab, clear history and switch to default page
            if (inBg) {
                this.uiController.exitPrivateBrowsing();
                tabManager.removeTab(tab);
                return true;
            } else {
                tabManager.clearTab(tab);
                tabManager.resetTab(tab, new TabInfo(null));
                this.uiController.detachTab(tab);
                this.uiController.setActiveTab(tab);
                loadUrl(tab, settings.getHomepage());

                updateRestoreRecovery();
                return false;
            }
        } else {
            if (tab == getCurrentTab()) {
                // switch to a different tab
                Tab another = tabManager.getNextTab(tab);
                if (null != another) {
                    switchToTab(another);
                }
            }
            tabManager.removeTab(tab);
            return true;
        }
    }

    public boolean closeOtherTabs(Tab tab) {
        if (tab != getCurrentTab()) {
            switchToTab(tab);
        }

        // The decrement makes the loop look at index i again after each removal. With tabs A, B, C
        // and B kept, A is removed at index 0, then index 0 is checked again.
        for (int i = 0; i < tabManager.getTabCount(); i++) {
            Tab current = tabManager.getTab(i);
            if (current != tab) {
                i--;
                tabManager.removeTab(current);
            }
        }

        return true;
    }

    @Override
    public void resumeWebViewTimers(Tab tab) {
        if (tab != null) {
            boolean inLoad = tab.isLoading();
            // Timers resume when the activity is running, or when it is paused but the tab is
            // still loading.
            if ((! activity.isPaused()) || (activity.isPaused() && inLoad)) {
                WebViewTimersManager.resumeTimers(tab.getMainView());
            }
        }
    }

    /**
     * Pauses the web view timers when the activity is paused and the tab is not loading.
     */
    public boolean isTabInBackground(Tab tab) {
        // Returns what deactivateTimers reports. It returns false without touching timers for a
        // null tab, a running activity or a loading tab.
        if (tab != null) {
            boolean inLoad = tab.isLoading();
            if (activity.isPaused() && !inLoad) {
                return WebViewTimersManager.deactivateTimers(tabManager.getMainWebView());
            }
        }
        return false;
    }

    @Override
    public void clearSslState() {
        sslAuthHandler.clearState();
    }

    public void setHttpAuthCredentials(String host, String realm, String username, String password) {
        final WebView webView = getCurrentWebView();
        if (webView != null) {
            webView.setHttpAuthUsernamePassword(host, realm, username, password);
        }
    }

    /**
     * Reloads the current tab if it shows the home page, otherwise loads the home page into it.
     */
    @Override
    public void loadHomePage() {
        // A running load is stopped without a toast. A tab already on the homepage (compared
        // ignoring case) is reloaded; otherwise the homepage is loaded into it.
        if (isLoading()) {
            stopCurrentLoading(false);
        }

        final Tab tab = tabManager.getCurrentTab();
        if (null != tab) {
            uiController.resetTitleAndIcon(tab);
            String url = tab.getUrl();
            if (null != url && url.equalsIgnoreCase(settings.getHomepage())) {
                reloadTab(getCurrentTab());
            } else {
                loadUrl(tab, settings.getHomepage());
            }
        }
    }

    /**
     * share current url and title with other application
     */
    @Override
    public boolean shareCurrentPage() {
        boolean isShared = false;
        final BoatWebView view = getCurrentWebView();
        if (view != null && getCurrentTab() != null) {
            String url = view.getUrl();
            final String title = view.getTitle();
            if (!TextUtils.isEmpty(url)) {
                if (HomeManager.isHomeUrl(url)) {
                  url = "boat://home";
                }
                String content_title = title == null ? activity.getString(R.string.empty) : title;
                String msg = activity.getText(R.string.shareHint).toString();
                BrowserDb.shareContent(activity, url, content_title, msg, getCurrentTab().getFavicon(),
                        captureScaledBitmap(view, getThumbnailWidth(activity), getThumbnailHeight(activity)));
                isShared = true;
            }
        }
        return isShared;
    }

    @Override
    public void showContextMenu(int type) {
        // the type is read in onCreateContextMenu
        BoatWebView webView = getCurrentWebView();
        if (webView != null) {
            // The type and, for tab menus, the current tab are recorded before the menu is shown,
            // because onCreateContextMenu reads them. A detached web view shows no menu.
            contextMenuType = type;
            contextMenuTab = type == CONTEXT_MENU_TAB ? getCurrentTab() : null;
            if (webView.getParent() != null) {
                webView.showContextMenu();
            }
        }
    }

    public void sendDelayedMessage(int what, int arg1, int arg2, Object obj, long delayMillis){
        Message msg = handler.obtainMessage(what, arg1, arg2, obj);
        handler.sendMessageDelayed(msg, delayMillis);
    }
    
    public void removeMessages(int what,Object object){
        handler.removeMessages(what,object);
    }
    
    @Override
    public void showBookmarks(boolean fromHomeTab) {
        // From the home tab, opening is queued at the front of the handler's queue. Otherwise
        // ComboActivity opens directly on page 0, with bookmark ads enabled unless pro was
        // purchased.
        if (fromHomeTab) {
            handler.sendMessageAtFrontOfQueue(handler.obtainMessage(
                    MSG_OPEN_COMBO));
        } else {
            if (!Browser.isPurchased(Browser.ITEM_PRO)) {
                WebViewTimersManager.enableBookmarkAds();
            }
            Intent intent = new Intent(activity, ComboActivity.class);
            intent.putExtra("page", 0);
            activity.startActivityForResult(intent, REQUEST_COMBO);
        }
    }

    @Override
    public void refreshTabs() {
        uiController.refreshTabs();
    }

    @Override
    public void showHistory() {
        // History is page 1 of the same screen and returns through REQUEST_COMBO.
        if (!Browser.isPurchased(Browser.ITEM_PRO)) {
            WebViewTimersManager.enableBookmarkAds();
        }
        Intent intent = new Intent(activity, ComboActivity.class);
        intent.putExtra("page", 1);
        activity.startActivityForResult(intent, REQUEST_COMBO);
    }

    @Override
    public void openOfflineReading() {
        // Offline reading is page 2 of the same screen, with no ad setting.
        Intent intent = new Intent(activity, ComboActivity.class);
        intent.putExtra("page", 2);
        activity.startActivityForResult(intent, REQUEST_COMBO);
    }

    /**
     * The help screen's web page 3 explains translating pages.
     */
    @Override
    public void translatePage() {
        openHelp(3);
    }

    @Override
    public void showThemes() {
        new SearchEngineDialog(activity).show();
    }

    @Override
    public void onUserAgentChanged() {
        reloadTab(getCurrentTab());
    }

    @Override
    public void onPluginStateChanged() {
        reloadTab(getCurrentTab());
    }

    @Override
    public Tab getActiveTab(boolean privateBrowsing) {
        return tabManager.getActiveTab(privateBrowsing);
    }

    @Override
    public void openHelp(int textId) {
        if (activity.isExiting()) {
            return;
        }
        Intent intent = new Intent(activity, HelpActivity.class);
        intent.putExtra("help_idx", textId);
        activity.startActivityForResult(intent, REQUEST_HELP);
    }

    @Override
    public void openPreferences() {
        Intent intent = new Intent(activity, PreferencesActivity.class);
        activity.startActivityForResult(intent, REQUEST_PREFERENCES);
    }

    @Override
    public void openDownloads(Uri uri) {
        Intent intent = new Intent(activity, DownloadPage.class);
        intent.setData(uri);
        intent.putExtra("launchfrombrowser", true);
        // The extra marks the download page as opened from the browser.
        activity.startActivityForResult(intent, REQUEST_DOWNLOADS);
    }

    @Override
    public boolean supportsTabs() {
        return true;
    }

    @Override
    public Activity getActivityContext() {
        return activity;
    }

    @Override
    public void onTitleReceived(Tab tab, String title) {
        // After the tab info updates, the title is written to history. Home pages, empty URLs,
        // URLs of 50000 characters or more, and private tabs are skipped. Errors are printed and
        // do not reach the tab.
        uiController.updateTabInfo(tab);

        // update history record if page already exists
        String url = tab.getOriginalUrl();

        // skip home pages, empty or overlong urls and private tabs
        if (!HomeManager.isHomeUrl(url) && !TextUtils.isEmpty(url) && url.length() < 50000
                && !tab.isPrivateBrowsing()) {
            try {
                updateHistoryTitle(tab, url, title);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Updates the title of an existing history row, unless its column 3 holds 1, or adds a new
     * entry when none exists. Database and cursor state errors are logged, and the cursor is
     * closed in every case.
     */
    private void updateHistoryTitle(Tab tab, String url, String title) {
        Cursor c = null;
        try {
            ContentResolver cr = activity.getContentResolver();
            c = BrowserDb.queryHistoryCursor(cr, url, false);
            ContentValues values = new ContentValues();
            if (c != null && c.moveToFirst()) {
                if (c.getInt(3) != 1) {
                    values.put("title", title);
                    String[] selectionArgs = { Integer.valueOf(c.getInt(0)).toString() };
                    cr.update(BrowserDb.bookmarksUri, values, "_id = ?", selectionArgs);
                }
            } else {
                BrowserDb.addHistoryEntryWithTitle(tab, cr, values, true, url, title);
            }
        } catch (IllegalStateException e) {
            Logger.error(LOGTAG, "Tab onReceived title", e);
        } catch (SQLiteException e) {
            Logger.error(LOGTAG, "onReceivedTitle() caught SQLiteException: ", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    @Override
    public void onThumbnailReady(Tab tab, WebView web, Bitmap b) {
        uiController.updateTabInfo(tab);

        String url = web.getUrl();
        String milestoneUrl = web.getOriginalUrl();
        saveThumbnail(b, url, milestoneUrl);
    }

    private void saveThumbnail(Bitmap bitmap, String url, String milestoneUrl) {
        // A null bitmap stores nothing.
        if (bitmap != null) {
            new SaveThumbnailThread(this, url, bitmap, milestoneUrl).start();
        }
    }

    @Override
    public void onTabRefresh(Tab tab) {
        uiController.updateTabInfo(tab);
    }

    @Override
    public void navigateToHome(Tab tab) {
        // Unlike loadHomePage, this loads the homepage directly without urlFilter.
        if (tab.canGoBack()) {
            tab.goBack();
        } else {
            // Load home page instead
            tab.loadUrl(settings.getHomepage(), null);
        }
    }

    final void showUpgradePrompt() {
        // Shown only while not paused, and only for themes whose compat level is not 0. Levels 1
        // and 2 pick their own title and text; other levels leave the title unset.
        if (activity.isPaused()) {
            return;
        }

        BoatTheme bt = ThemeManager.getInstance().getCurrentTheme();
        if (0 == bt.getCompatLevel()) {
            return;
        }

        Resources res = activity.getResources();
        DialogParams dp = new DialogParams();

        dp.selectedIcon = res.getDrawable(R.drawable.ic_theme_upgrade_prompt);
        if (1 == bt.getCompatLevel()) {
            dp.title = res.getString(R.string.dlg_theme_upgrade_negative_def_title);
            dp.listMessage = res.getString(R.string.dlg_theme_upgrade_negative_subtitle);
        } else if (2 == bt.getCompatLevel()) {
            dp.title = res.getString(R.string.dlg_theme_upgrade_positive_def_title);
            dp.listMessage = res.getString(R.string.dlg_theme_upgrade_positive_subtitle);
        }

        dp.buttonClickListener = new UpdateDialogListener(this, bt);
        dp.message = res.getString(R.string.dlg_theme_upgrade_button_upgrade_def_title);
        dp.positiveButtonTextId = 1;
        dp.neutralButtonText = res.getString(R.string.dlg_button_cancel);
        dp.neutralButtonTextId = 1;

        showDialog(null, dp);
    }

    @Override
    public void restoreTab() {
        // Restores the most recently closed tab, if any. Without room, an empty tab is reused, or
        // else the current tab is overwritten and re-attached. With room, a new tab of the same
        // private mode as the current one becomes current before its state loads.
        Bundle b = tabManager.popClosedTabState();
        if (null != b) {
            Tab newTab = null;
            Tab t = tabManager.getCurrentTab();
            if (!tabManager.canCreateNewTab()) {
                Logger.verbose(LOGTAG, "can not create new tab.");
                newTab = tabManager.findEmptyTab();
                if (null == newTab && t != null) {
                    Logger.verbose(LOGTAG, "override the current tab currentTab = "
                            + t);
                    newTab = t;
                } else {
                    Logger.verbose(LOGTAG, "found an empty tab");
                }

                if (null != newTab) {
                    tabManager.resetTab(newTab, new TabInfo(null));
                    newTab.restoreState(b);
                    if (newTab == t) {
                        Logger.verbose(LOGTAG, "re-attach currentTab");
                        uiController.detachTab(t);
                        uiController.setActiveTab(t);
                    } else {
                        switchToTab(newTab);
                    }
                }
            } else {
                Logger.verbose(LOGTAG, "create a new tab.");
                if (t != null) {
                    uiController.detachTab(t);
                    TabInfo spareTab = new TabInfo(null, t.isPrivateBrowsing());
                    newTab = tabManager.createTab(spareTab);
                } else {
                    TabInfo spareTab = new TabInfo(null);
                    newTab = tabManager.createTab(spareTab);
                }

                tabManager.setCurrentTab(newTab);
                uiController.setActiveTab(newTab);
                newTab.restoreState(b);
            }
        }
    }

    /**
     * Returns null when the only tab is missing or empty, so nothing is saved. A non-empty state
     * gets the current time under "lastActiveDate".
     */
    Bundle buildRestoreBundle() {
        if (tabManager.getTabCount() == 1) {
            Tab tab = tabManager.getCurrentTab();
            if (tab == null|| tab.isEmptyTab()) {
                return null;
            }
        }

        Bundle b = new Bundle();
        saveRecoveryState(b);

        if (!b.isEmpty()) {
            Calendar calendar = Calendar.getInstance();
            b.putSerializable("lastActiveDate", calendar);
        }

        return b;
    }

    @Override
    public void updateRestoreRecovery() {
        // Only asks for a save; nothing is requested while exiting or with recovery off.
        if ((!activity.isExiting()) && settings.isEnableRecovery(activity)) {
            restoreRecoveryHandler.requestSave();
        }
    }

    @Override
    public void onRecoverySettingChanged() {
        // Turning recovery on creates the handler if needed and writes the current state at once.
        if (settings.isEnableRecovery(activity)) {
            initRestoreRecoveryHandlerIfNeed();
            writeCurrentStatesIntoRestoreRecovery();
        }
    }

    private void initRestoreRecoveryHandlerIfNeed() {
        Logger.verbose("rrc", "initRestoreRecoveryHandlerIfNeed --------" + restoreRecoveryHandler);
        Logger.verbose("rrc", "initRestoreRecoveryHandlerIfNeed --------enabled = " + settings.isEnableRecovery(activity));
        // Creates and starts the handler at most once, and only while recovery is enabled.
        if (restoreRecoveryHandler == null && settings.isEnableRecovery(activity)) {
            restoreRecoveryHandler = RestoreRecoveryHandler.create(this);
            restoreRecoveryHandler.start();
        }
    }

    /**
     * Requires the handler to exist; callers check that recovery is enabled first.
     */
    private void writeCurrentStatesIntoRestoreRecovery() {
        Logger.verbose("rrc", "writeCurrentStatesIntoRestoreRecovery --------");
        Bundle b = new Bundle();
        saveRecoveryState(b);
        restoreRecoveryHandler.save(b);
    }

    private void saveTabState(Bundle b) {
        tabManager.saveState(b);
    }

    private void saveRecoveryState(Bundle b) {
        tabManager.saveStateForRecovery(b);
    }

    public void openSidebar() {
        uiController.openSidebar();
    }

    public void setSidebarDetails(String title, String previousState, boolean closeOnExit) {
        uiController.setSidebarDetails(title, previousState, closeOnExit);
    }

    public void removeSpeedialItem(String url) {
        uiController.removeSpeedialItem(url);
    }
    
    public void updateSpeedialItem(String url) {
        uiController.updateSpeedialItem(url);
    }

    @Override
    public void loadOriginalUrl() {
        Tab tab = getCurrentTab();
        if (tab != null) {
            BoatWebView view = tab.getTopWebView();
            if (view != null) {
                view.loadUrl(view.getOriginalUrl());
            }
        }
    }

    @Override
    public void reloadOriginalUrl() {
        Tab tab = getCurrentTab();
        if (tab != null) {
            BoatWebView view = tab.getTopWebView();
            if (view != null) {
                view.loadUrl(view.getOriginalUrl());
            }
        }
    }

    @Override
    public void trackEvent(String category, String action, String label, Long value) {
        analyticsTracker.sendEvent(category, action, label, value);
    }

    public void startCloudSync() {
        DataService.autoRestoreIfNeeded(activity);
    }

    public void startFirefoxSync() {
        FirefoxSyncService.requestSync(activity);
    }

    @Override
    public boolean isCurrentTabNew() {
        // True only when the current tab exists and is private.
        Tab tab = getCurrentTab();
        return tab != null && tab.isPrivateBrowsing();
    }

    @Override
    public boolean isSnapshotMode() {
        Tab tab = getCurrentTab();
        return tab != null && tab.isSnapshot();
    }

    @Override
    public Tab addTab(boolean privateBrowsing) {
        return tabManager.openNewTab(privateBrowsing);
    }

    @Override
    public void addShortcut() {
        Tab tab = getCurrentTab();
        // The launcher icon is a picture of the page; without one the app icon is used.
        if (tab != null && !TextUtils.isEmpty(tab.getUrl())) {
            // The page screenshot is the shortcut icon and is recycled after use. A confirmation
            // toast follows even when the screenshot is null.
            Bitmap icon = captureWebView(tab.getMainView());
            BrowserUtils.addHomeShortcut(activity, tab.getUrl(), tab.getDisplayTitle(), icon, null);
            if (icon != null) {
                icon.recycle();
            }
            showToast(R.string.shortcut_created, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void loadUrl(String url) {
        // Loads straight into the current tab, without urlFilter or special URL resolution, unlike
        // loadUrl(Tab, String).
        Tab tab = getCurrentTab();
        if (tab != null && ! TextUtils.isEmpty(url)) {
            tab.loadUrl(url, null);
        }
    }

    @Override
    public void showHomeViewToast() {
        showToast(R.string.home_notification, Toast.LENGTH_SHORT);
    }

    @Override
    public Tab openTab(TabInfo openParam) {
        // A background tab is created and loaded but not made current. A foreground tab goes
        // through openNewTab and may reuse the current tab.
        if (openParam == null) {
            return null;
        } else if (openParam.background) {
            Tab newTab = tabManager.createTab(openParam);
            if (newTab != null) {
                loadUrl(newTab, openParam.url);
                newTab.setOpenedInBackground(true);
            }
            return newTab;
        } else {
            return openNewTab(openParam);
        }
    }

    @Override
    public void onFloatingTab(Tab tab) {
        // The top web view's history is saved into a bundle and handed to the floating service.
        // The tab is closed only if the service accepted it. The event is tracked either way.
        if (tab != null) {
            BoatWebView web = tab.getTopWebView();
            if (web != null) {
                Bundle b = new Bundle();
                WebBackForwardList list = web.saveState(b);
                if (list == null || list.getSize() == 0){
                    Logger.warn(LOGTAG, "failed to get webview state, when open floating tab");
                }

                String url = tab.getUrl();
                Uri uri = url != null ? Uri.parse(url) : null;
                if (FloatingService.openFloatingTab(activity, uri, b)) {
                    closeTab(tab);
                }

                String eventLabal = "new_ft_sidebar";
                trackEvent("FloatingTab", eventLabal, eventLabal, Long.valueOf(-1L));
            }
        }
    }

    @Override
    public void onQrCodeScanned(Bitmap qrCodeBitmap) {
        // A null bitmap or one without a readable code gives an error toast; a decoded code is
        // parsed and handled.
        if (null == qrCodeBitmap) {
            showToast(R.string.scan_error_hint, Toast.LENGTH_LONG);
        } else {
            Result rawResult = qrCodeHelper.decode(qrCodeBitmap);
            if (rawResult != null) {
                ParsedResult qrResult = ResultParser.parseResult(rawResult);
                qrCodeHelper.handleResult(activity, qrResult);
            } else {
                showToast(R.string.scan_error_hint, Toast.LENGTH_LONG);
            }
        }
    }

    @Override
    public void startEnClipper() {
        // Without the clipper purchase and with the prompt due, the prompt time is stored first
        // and an upgrade dialog is shown. Otherwise the buy dialog may show. Otherwise login
        // starts, and if no login starts the clipper looks for its page interface.
        BrowserSettings settings = BrowserSettings.getInstance();
        
        if (!Browser.isPurchased(Browser.ITEM_EN_CLIPPER) && settings.shouldShowClipperPrompt()) {
            settings.setClipperPromptTime(activity, System.currentTimeMillis());

            DialogParams dp = new DialogParams();
            dp.selectedIcon = activity.getResources().getDrawable(R.drawable.ic_launcher_clipper);
            dp.title = activity.getString(R.string.dlg_enclipper_title);
            dp.listMessage = activity.getString(R.string.dlg_en_clipper_content);
            dp.positiveButtonTextId = 2;

            dp.message = activity.getString(R.string.dlg_button_not_now);
            dp.positiveClickListener = new DismissClickListener(this);

            dp.negativeButtonTextId = 1;
            dp.negativeButtonText = activity.getText(R.string.dlg_enclipper_upgrade);
            dp.negativeClickListener = new HomeClickListener(this);

            dp.neutralButtonTextId = 1;
            dp.neutralButtonText = activity.getText(R.string.dlg_button_cancel);
            dp.neutralClickListener = new ClearSearchClickListener(this);

            showDialog(null, dp);
        } else if (com.sollato.tablet.enclipper.ClipUtils.shouldShowBuyProDialog(activity)) {
            HashMap<String, String> event = new HashMap<String, String>();
            event.put("state", "show shop");
            StatsReporter.onEvent(activity, "en_clipper", event);

            Browser.showBuyPro(activity, Browser.ITEM_EN_CLIPPER);
        } else if (!clipper.startEvernoteLogin()) {
            clipper.detectInterface((String) null);
        }
    }
}
