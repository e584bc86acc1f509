/*
 * Runs each floating browser window as a StandOutWindow and keeps one WinTab controller per window
 * id in tabs, which each window callback looks up before acting. createAndAttachView adds an
 * entry, onClose removes it and tears down that tab's web view, and the restore, key, preference
 * and purchase callbacks fan out to whichever tabs are still registered. The static
 * openFloatingTab is the entry point: it shows an upgrade dialog, shows a limit dialog once 8
 * windows of this service exist, or asks StandOutWindow to show a new window. onCreate registers
 * with Browser and the timer and process managers, and onDestroy undoes each of those in turn.
 */
package com.sollato.tablet.floating;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.preference.PreferenceManager;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.widget.FrameLayout;

import com.sollato.tablet.R;
import com.sollato.tablet.error.Product;
import com.sollato.tablet.browser.Browser;
import com.sollato.tablet.browser.DragStateListener;
import com.sollato.tablet.browser.ProcessManager;
import com.sollato.tablet.browser.WebViewTimersManager;
import com.sollato.tablet.firefoxsync.SyncPreferences;
import com.sollato.tablet.util.Logger;

public class FloatingService extends StandOutWindow implements DragStateListener {
    /** Sent by FullScreenActivity when its backdrop is left: maximized windows go back to size. */
    static final String ACTION_RESTORE_MAXIMIZED = "com.sollato.tablet.floating.action.RESTORE_MAXIMIZED";

    /** The controller of each window, by window id. */
    private final SparseArray<WinTab> tabs = new SparseArray<WinTab>();

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.info("floatingservice", "Floating.onCreate");
        // A shared link may start the process here, before any browser activity.
        CookieSyncManager.createInstance(this);
        SyncPreferences.init(this);

        // Registers this service as a Browser listener so it receives onPurchaseStateChanged and
        // onShopCancel; onDestroy removes it again.
        Browser.addListener(this);
        WebViewTimersManager.enableFloating();
        ProcessManager.startFloatingService();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.info("floatingservice", "Floating.onDestroy");

        Browser.removeListener(this);
        WebViewTimersManager.disableFloating();
        ProcessManager.stopFloatingService(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.info("floatingservice", "Floating.onStartCommand");
        // A null intent or any other action skips the loop and goes straight to the superclass;
        // for the restore action each registered tab decides through restoreIfMaximized.
        if (intent != null && ACTION_RESTORE_MAXIMIZED.equals(intent.getAction())) {
            for (int i = 0; i < tabs.size(); i++) {
                tabs.valueAt(i).restoreIfMaximized();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public String getAppName() {
        return getString(R.string.app_name);
    }

    @Override
    public int getAppIcon() {
        return R.drawable.app_icon;
    }

    @Override
    public StandOutLayoutParams getParams(int id, FloatingHost host) {
        return buildLayoutParams(id);
    }

    /**
     * Default size example on a 1280x800 screen of density 1: screenHeight is 775, w
     * is min(max(300, 960), 500) = 500, h is min(max(280, 581), 600) = 581, x is (1280 - 500) / 2
     * = 390 and y is (775 - 581) * 0.382 = 74.
     */
    private StandOutLayoutParams buildLayoutParams(int id) {
        final DisplayMetrics dm = getResources().getDisplayMetrics();
        // Get Screen size
        final int screenWidth = dm.widthPixels;
        // Reserves 25 dp of the height, so every window below is sized and clamped against the
        // screen height minus that margin.
        final float screenMMargin = 25 * dm.density;
        final int screenHeight = (int) (dm.heightPixels - screenMMargin);

        // Smallest size the user may resize to, passed unchanged into both branches'
        // StandOutLayoutParams.
        final int minWidth = (int) (260 * density);
        final int minHeight = (int) (180 * density);

        StandOutLayoutParams params = null;

        // An empty saved rectangle on either axis counts as having no saved bounds, so the default
        // size is used.
        Rect inRect = getSavedBounds();
        if (inRect.width() == 0 || inRect.height() == 0) {
            // no saved window size, use a default size centered horizontally
            int w = (int) (300 * density);
            int h = (int) (280 * density);
            int wFromScreen = (int) (screenWidth * 0.75);
            int hFromScreen = (int) (screenHeight * 0.75);
            w = Math.min(Math.max(w, wFromScreen), (int) (500 * density));
            h = Math.min(Math.max(h, hFromScreen), (int) (600 * density));

            int x = (screenWidth - w) / 2;
            // The factor 0.382 puts 38.2% of the free vertical space above the window, so it sits
            // a little above the middle.
            int y = (int) ((screenHeight - h) * 0.382);

            params = new StandOutLayoutParams(id, w, h, x, y, minWidth, minHeight);
        } else {
            // While another window has focus the new one is shifted by 60 x 100 dp from the saved
            // bounds, so it does not land exactly on top.
            if (StandOutWindow.getFocusedWindow() != null) {
                inRect.offset((int) (60 * density), (int) (100 * density));
            }

            // if the restore info have valid window pos, position it normally
            int w = Math.min(Math.max(minWidth, inRect.width()), screenWidth);
            int h = Math.min(Math.max(minHeight, inRect.height()), screenHeight);
            Rect screenRect = new Rect(0, 0, screenWidth, screenHeight);

            int x = inRect.left;
            int y = inRect.top;
            // Keeps the window fully on screen: a left of 1200 with w 500 on a 1280 wide screen
            // becomes 780, and a negative top becomes 0.
            x = Math.min(Math.max(0, x), screenRect.right - w);
            y = Math.min(Math.max(0, y), screenRect.bottom - h);

            // Only when both coordinates had to be clamped does the window move to the top-left
            // corner; if just one axis was clamped, the clamped values are kept.
            if (x != inRect.left && y != inRect.top) {
                Logger.warn("floatingservice", "new position is the same as old, restore to 0, 0");
                x = y = 0;
            }

            params = new StandOutLayoutParams(id, w, h, x, y, minWidth, minHeight);
        }

        return params;
    }

    @Override
    public int getFlags(int id) {
        return WindowFlags.DECORATED | WindowFlags.MOVABLE | WindowFlags.RESIZABLE | WindowFlags.BRING_TO_FRONT
                | WindowFlags.EDGE_LIMITED
                | WindowFlags.HIDEABLE;
    }

    /**
     * Inflates the window layout into the body and attaches a WinTab to it. A saved web view
     * state is restored; otherwise the uri is loaded, or the home page when there is none.
     */
    @Override
    public void createAndAttachView(FloatingHost window, FrameLayout frame, Uri uri, Bundle state) {
        // With attachToRoot true, inflate returns the root, so view is the frame now holding the
        // inflated layout.
        View view = LayoutInflater.from(this).inflate(R.layout.floating_window, frame, true);
        WinTab tab = new WinTab(this, window);
        // Registered before attach and load, so callbacks for this window id find the tab from
        // here on.
        tabs.put(window.id, tab);
        tab.attach(view);
        // Long press is allowed when either product is owned; onPurchaseStateChanged updates it
        // later for open windows.
        window.setLongPressEnabled(Browser.isProductOwned(Browser.premiumProduct)
                || Browser.isProductOwned(Browser.floatingTabProduct));
        // An empty bundle is treated the same as no state, so the uri is loaded instead.
        if (state != null && !state.isEmpty()) {
            tab.restoreState(state);
        } else {
            tab.loadUrl(uri == null ? null : uri.toString());
        }
    }

    @Override
    public void onClose(FloatingHost window) {
        // An id without a tab is ignored, so a second close for the same window does nothing.
        WinTab tab = tabs.get(window.id);
        if (tab != null) {
            // The tab leaves tabs before teardown, so the restore and preference loops no longer
            // reach it; full screen is dismissed before the web view is destroyed.
            tabs.remove(window.id);
            tab.dismissFullScreen();
            tab.destroyWebView();
        }
    }

    @Override
    public void onBringToFront(FloatingHost window) {
        WinTab tab = tabs.get(window.id);
        if (tab != null) {
            tab.sendPendingMessage();
        }
    }

    @Override
    public boolean onKeyEvent(FloatingHost window, KeyEvent event) {
        WinTab tab = tabs.get(window.id);
        // Returns false for an unknown window id, reporting the key as not handled.
        return tab != null && tab.onKeyEvent(event);
    }

    @Override
    public void onPreferencesChanged() {
        for (int i = 0; i < tabs.size(); i++) {
            // Each tab is given the default shared preferences, looked up again for every tab.
            tabs.valueAt(i).applyPreferences(PreferenceManager.getDefaultSharedPreferences(this));
        }
    }

    /**
     * Returns true only when a window was requested; both dialog branches return false. The
     * application context is used because callers such as FloatingShareActivity finish right after
     * calling, which is also why both dialogs use the overlay window type.
     */
    public static boolean openFloatingTab(Context context, Uri uri, Bundle extra) {
        boolean success = false;
        context = context.getApplicationContext();
        // A true result here, a non-owner with any window already open, leads to the upgrade offer
        // instead of a new window.
        if (canOpenFloatingTab(context)) {
            showUpgradeDialog(context, uri);
        } else if (isFloatingTabLimitReached()) {
            Logger.info("floatingservice", "cannot create any more floating tabs");
            showLimitDialog(context);
        } else {
            success = true;
            StandOutWindow.show(context, FloatingService.class, -1, uri, extra);
        }

        return success;
    }

    /**
     * Returns true when floatingTabProduct is not owned and FloatingWindowRegistry's total window
     * count is non-zero; an owner always gets false.
     */
    private static boolean canOpenFloatingTab(Context context) {
        boolean disallow = false;

        if (Browser.isProductOwned(Browser.floatingTabProduct)) {
            Logger.info("floatingservice", "paid user, create floating tab");
            // paid user, can crate floating tab
        } else {
            disallow = FloatingWindowRegistry.getTotalWindowCount() != 0;
        }

        return disallow;
    }

    private static void showUpgradeDialog(Context context, Uri uri) {
        // The positive button is handled by BuyProClickListener and the negative by
        // UriViewClickListener, which is given the uri that was to be opened.
        AlertDialog dlg = new AlertDialog.Builder(context).setIcon(2130838201)
                .setTitle(R.string.upgrade_title)
                .setMessage(R.string.upgrade_for_uc)
                .setPositiveButton(R.string.upgrade_title, new BuyProClickListener(context))
                .setNegativeButton(R.string.upgrade_cancel,
                        new UriViewClickListener(uri, context)).create();
        // The overlay window type lets the dialog show from the application context, which has
        // no activity window.
        dlg.getWindow().setType(OVERLAY_TYPE);
        dlg.show();
    }
    
    private static boolean isFloatingTabLimitReached() {
        return FloatingWindowRegistry.getWindowCount(FloatingService.class) >= 8;
    }
    
    private static void showLimitDialog(Context context) {
        AlertDialog dlg = new AlertDialog.Builder(context).setIcon(2130838201)
                .setTitle(R.string.floating_limit_title)
                .setMessage(R.string.floating_limit_summary)
                .setPositiveButton(android.R.string.ok, null)
                .create();
        // Needs the same overlay window type as the upgrade dialog, because it is also shown from
        // the application context.
        dlg.getWindow().setType(OVERLAY_TYPE);
        dlg.show();
    }

    @Override
    public void onShopCancel() {
    }

    @Override
    public void onPurchaseStateChanged(Product product, boolean isPurchase) {
        // Long press is turned on only by a purchase of the premium or floating tab product; any
        // other event, including one for another product, sets it to false for every window.
        boolean enableLongPress = isPurchase &&
                (product == Browser.premiumProduct || product == Browser.floatingTabProduct);

        // Walks the StandOutWindow ids, looking each one up as both a host and a tab, and skips
        // whichever is absent.
        for (Integer id : getExistingIds()) {
            FloatingHost host = getWindow(id);
            if (host != null) {
                host.setLongPressEnabled(enableLongPress);
            }
            WinTab tab = tabs.get(id);
            if (tab != null) {
                // Home item visibility follows current ownership of floatingTabProduct, not the
                // product named in this event.
                tab.setHomeItemsVisible(Browser.isProductOwned(Browser.floatingTabProduct));
            }
        }
    }
}
