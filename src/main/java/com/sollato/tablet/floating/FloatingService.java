package com.sollato.tablet.floating;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.sollato.tablet.R;
import com.sollato.tablet.error.Product;
import com.sollato.tablet.browser.Browser;
import com.sollato.tablet.browser.DragStateListener;
import com.sollato.tablet.browser.ProcessManager;
import com.sollato.tablet.browser.WebViewTimersManager;
import com.sollato.tablet.util.Logger;

/**
 * Hosts the floating browser windows and updates long press in each of them when a purchase state
 * changes.
 */
public class FloatingService extends StandOutWindow implements DragStateListener {
    @Override
    public void onCreate() {
        super.onCreate();
        Logger.info("floatingservice", "Floating.onCreate");

        // These three calls are undone in onDestroy in the same order. A registration added here
        // without a matching one there outlives the service.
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
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public String b() {
        return getString(R.string.app_name);
    }

    @Override
    public int c() {
        return R.drawable.app_icon;
    }

    @Override
    public StandOutLayoutParams a(int id, FloatingHost host) {
        return buildLayoutParams(id);
    }

    /**
     * Default size example with f at 1 on a 1280x800 screen of density 1: screenHeight is 775, w
     * is min(max(300, 960), 500) = 500, h is min(max(280, 581), 600) = 581, x is (1280 - 500) / 2
     * = 390 and y is (775 - 581) * 0.382 = 74.
     */
    private StandOutLayoutParams buildLayoutParams(int id) {
        final DisplayMetrics dm = getResources().getDisplayMetrics();
        // Get Screen size
        final int screenWidth = dm.widthPixels;
        // 25dp is taken off the usable height, so both sizing and clamping work against the
        // shorter screen.
        final float screenMMargin = 25 * dm.density;
        final int screenHeight = (int) (dm.heightPixels - screenMMargin);

        final int minWidth = (int) (260 * f);
        final int minHeight = (int) (180 * f);

        StandOutLayoutParams params = null;

        Rect inRect = z();
        if (inRect.width() == 0 || inRect.height() == 0) {
            // no saved window size, use a default size centered horizontally
            int w = (int) (300 * f);
            int h = (int) (280 * f);
            int wFromScreen = (int) (screenWidth * 0.75);
            int hFromScreen = (int) (screenHeight * 0.75);
            w = Math.min(Math.max(w, wFromScreen), (int) (500 * f));
            h = Math.min(Math.max(h, hFromScreen), (int) (600 * f));

            int x = (screenWidth - w) / 2;
            // This puts 38.2% of the spare height above the window, so it sits a little above the
            // vertical center.
            int y = (int) ((screenHeight - h) * 0.382);

            params = new StandOutLayoutParams(id, w, h, x, y, minWidth, minHeight);
        } else {
            if (StandOutWindow.f() != null) {
                inRect.offset((int) (60 * f), (int) (100 * f));
            }

            // if the restore info have valid window pos, position it normally
            int w = Math.min(Math.max(minWidth, inRect.width()), screenWidth);
            int h = Math.min(Math.max(minHeight, inRect.height()), screenHeight);
            Rect screenRect = new Rect(0, 0, screenWidth, screenHeight);

            int x = inRect.left;
            int y = inRect.top;
            x = Math.min(Math.max(0, x), screenRect.right - w);
            y = Math.min(Math.max(0, y), screenRect.bottom - h);

            if (x != inRect.left && y != inRect.top) {
                Logger.warn("floatingservice", "new position is the same as old, restore to 0, 0");
                x = y = 0;
            }

            params = new StandOutLayoutParams(id, w, h, x, y, minWidth, minHeight);
        }

        return params;
    }

    @Override
    public int a(int id) {
        return WindowFlags.DECORATED | WindowFlags.MOVABLE | WindowFlags.RESIZABLE | WindowFlags.BRING_TO_FRONT
                | WindowFlags.EDGE_LIMITED
                | WindowFlags.HIDEABLE;
    }

    public static boolean openFloatingTab(Context context, Uri uri, Bundle extra) {
        boolean success = false;
        // The application context is used so the call keeps no reference to the caller.
        // FloatingShareActivity finishes right after calling this.
        context = context.getApplicationContext();
        // The upgrade check comes before the limit check, so an unpaid user with a window open
        // gets the upgrade dialog, never the limit dialog. Returns true only when a window was
        // requested.
        if (canOpenFloatingTab(context)) {
            showUpgradeDialog(context, uri);
        } else if (isFloatingTabLimitReached()) {
            Logger.info("floatingservice", "cannot create any more floating tabs");
            showLimitDialog(context);
        } else {
            success = true;
            StandOutWindow.a(context, FloatingService.class, -1, uri, extra);
        }

        return success;
    }

    /**
     * Returns true when the upgrade dialog must be shown: the floating tab product is not owned
     * and the registry holds at least one window of any kind.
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
        AlertDialog dlg = new AlertDialog.Builder(context).setIcon(2130838201)
                .setTitle(R.string.upgrade_title)
                .setMessage(R.string.upgrade_for_uc)
                .setPositiveButton(R.string.upgrade_title, new BuyProClickListener(context))
                .setNegativeButton(R.string.upgrade_cancel,
                        new UriViewClickListener(uri, context)).create();
        // The system alert window type lets the dialog show from the application context, which
        // has no activity window.
        dlg.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dlg.show();
    }
    
    private static boolean isFloatingTabLimitReached() {
        // This allows at most 8 windows of this service class.
        return FloatingWindowRegistry.getWindowCount(FloatingService.class) >= 8;
    }
    
    private static void showLimitDialog(Context context) {
        AlertDialog dlg = new AlertDialog.Builder(context).setIcon(2130838201)
                .setTitle(R.string.floating_limit_title)
                .setMessage(R.string.floating_limit_summary)
                .setPositiveButton(android.R.string.ok, null)
                .create();
        dlg.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dlg.show();
    }

    @Override
    public void onShopCancel() {
    }

    @Override
    public void onPurchaseStateChanged(Product product, boolean isPurchase) {
        // Long press goes off in every window when isPurchase is false or when the product is
        // neither of these two.
        boolean enableLongPress = isPurchase &&
                (product == Browser.premiumProduct || product == Browser.floatingTabProduct);

        for (Integer id : x()) {
            FloatingHost host = t(id);
            if (host != null) {
                host.setLongPressEnabled(enableLongPress);
            }
        }
    }
}
