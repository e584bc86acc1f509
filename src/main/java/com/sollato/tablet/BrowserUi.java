/*
 * Abstract base for the browser's tablet UI. It inflates its view tree into the activity's content
 * frame, keeps the title bar, overlay and action manager in step with the active tab, and shows or
 * hides full-screen custom views for the web chrome client. It pages either the current web view
 * or an open sidebar. A main-thread handler carries delayed page-up and page-down messages and
 * passes every message on to onMessage for subclasses. Settings changes arrive as a listener
 * callback and are applied on the UI thread. init must run before anything that touches the title
 * bar, overlay or containers, and onDestroy releases managers and drops views.
 */
package com.sollato.tablet;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.sollato.tablet.action.ActionManager;
import com.sollato.tablet.browser.BrowserSettings;
import com.sollato.tablet.browser.SecurityState;
import com.sollato.tablet.browser.SettingsChangeListener;
import com.sollato.tablet.browser.Tab;
import com.sollato.tablet.sidebar.SidebarPanel;
import com.sollato.tablet.util.BrowserUtils;
import com.sollato.tablet.util.Logger;
import com.sollato.tablet.view.BoatWebView;
import com.sollato.tablet.view.MyOverlayView;
import com.sollato.tablet.view.MyRootFrameLayout;
import com.sollato.tablet.view.TitleBar;

public abstract class BrowserUi implements SettingsChangeListener, TabContainer {

    /**
     * These params are static and shared by every instance. fullScreenParams fills the parent;
     * centeredParams also fills it, but centers the child.
     */
    public static final FrameLayout.LayoutParams fullScreenParams = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    public static final FrameLayout.LayoutParams centeredParams = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);

    /**
     * True while the screen is in full-screen mode: the title bar then floats over the content and
     * only shows on demand.
     */
    protected boolean uiReady = false;
    /**
     * Read only by onLayoutHeightChanged here, where it decides whether message 18 is posted while
     * the floating widget is enabled.
     */
    protected boolean keyboardRequested = false;
    /**
     * The height difference, in pixels, above which onLayoutHeightChanged posts message 19. The
     * default of 300 is replaced in the constructor by R.dimen.keyboard_threshold.
     */
    protected int keyboardThreshold = 300;

    protected BrowserActivity activity;
    protected WebViewController controller;
    protected BrowserSettings browserModel;
    /** The tab manager. */
    protected com.sollato.tablet.browser.BrowserController menuManager;
    protected ActionManager actionHandler;
    protected MyRootFrameLayout rootLayout;
    protected FrameLayout contentLayout;
    protected FrameLayout customViewContainer;
    protected FrameLayout secondaryContainer;
    protected MyOverlayView overlayView;
    protected TitleBar titleBar;

    /**
     * customView and customViewCallback are set together in showCustomView and cleared in
     * hideCustomView. A non-null customView is what isCustomViewShowing reports.
     */
    protected View customView;
    protected WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * The requested orientation from before a custom view was shown. hideCustomView restores it.
     */
    private int savedOrientation;
    protected Drawable secureIcon;
    protected Drawable mixedIcon;
    protected Drawable defaultIcon;
    /**
     * The no-argument Handler binds to the looper of the thread that builds this object. Every
     * message is dropped once the activity is shutting down. Message 16 pages down and message 17
     * pages up, with arg1 == 1 meaning byButton. Every message, including 16 and 17 after paging,
     * then reaches onMessage.
     */
    protected Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            if (activity.isShuttingDown()) {
                return;
            }
            if (message.what == 16) {
                pageDownNow(message.arg1 == 1);
            } else if (message.what == 17) {
                pageUpNow(message.arg1 == 1);
            }
            onMessage(message);
        }
    };

    /**
     * Registers this object as a settings listener, which onDestroy removes. It takes the tab
     * controller from the WebViewController and applies the saved screen brightness. It also loads
     * the lock and globe drawables used by updateLockIcon and getFaviconDrawable. No views exist
     * until init runs.
     */
    public BrowserUi(BrowserActivity activity, WebViewController controller) {
        this.activity = activity;
        this.actionHandler = new ActionManager(this, controller);
        this.controller = controller;
        this.browserModel = BrowserSettings.getInstance();
        this.browserModel.addListener(this);
        this.menuManager = controller.getBrowserController();
        keyboardThreshold = this.activity.getResources().getDimensionPixelSize(R.dimen.keyboard_threshold);
        this.activity.setScreenBrightness(this.browserModel.getScreenBrightness(activity));

        secureIcon = activity.getResources().getDrawable(R.drawable.ic_secure);
        mixedIcon = activity.getResources().getDrawable(R.drawable.ic_secure_partial);
        defaultIcon = activity.getResources().getDrawable(R.drawable.ic_globe_dark);
    }

    @Override
    public void init() {
        Logger.e("ui", "init ui ================");

        Window win = activity.getWindow();
        View decor = win.getDecorView();
        FrameLayout content = (FrameLayout) decor.findViewById(android.R.id.content);

        // The layout is inflated with no parent; its size comes from fullScreenParams when it is
        // added into the platform content frame below.
        rootLayout = (MyRootFrameLayout) LayoutInflater.from(activity).inflate(R.layout.ui_layout, null);
        rootLayout.setBrowserController(this);
        contentLayout = (FrameLayout) rootLayout.findViewById(R.id.content);
        secondaryContainer = (FrameLayout) rootLayout.findViewById(R.id.vg_secondaryContent);
        customViewContainer = (FrameLayout) rootLayout.findViewById(R.id.custom_view_container);
        // intercept touches below the custom view
        customViewContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Do nothing.
            }
        });
        content.addView(rootLayout, fullScreenParams);

        // The title bar is inflated without a parent and is not attached anywhere in this class.
        titleBar = (TitleBar) LayoutInflater.from(activity).inflate(R.layout.title_bar, null);
        titleBar.init(this);

        overlayView = (MyOverlayView) rootLayout.findViewById(R.id.overlay);
        overlayView.init(this);
    }

    @Override
    public void startUrlInput(boolean newTab) {
        setTitleBarShown(false);
        titleBar.setInputMode(newTab);
        titleBar.requestFocus();
    }

    /**
     * Returns 0 before init, while titleBar is still null. Otherwise the bar is measured again,
     * using its last measured width and height as the specs, and the new measured height is
     * returned.
     */
    public int getTitleBarHeight() {
        if (titleBar == null) {
            return 0;
        }
        titleBar.measure(titleBar.getMeasuredWidth(), titleBar.getMeasuredHeight());
        return titleBar.getMeasuredHeight();
    }

    @Override
    public TitleBar getTitleBar() {
        return titleBar;
    }

    public WebViewController getController() {
        return controller;
    }

    @Override
    public boolean isUiReady() {
        return uiReady;
    }

    @Override
    public void onResume() {
        Logger.e("ui", "onResume ui ================");
        // On resume, the stop/reload action state is synced again with whether the current tab is
        // loading.
        refreshStopState();
    }

    @Override
    public void onPause() {
    }

    @Override
    public void showCustomView(View view, int orientation, WebChromeClient.CustomViewCallback callback) {
        // Only one custom view can show at a time. A second request is refused by calling that
        // request's own onCustomViewHidden at once, and the first view stays up.
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }

        customViewContainer.addView(view, centeredParams);
        customView = view;
        customViewCallback = callback;
        // The web view is made INVISIBLE rather than GONE, so it keeps its layout while the custom
        // view covers it.
        View webView = controller.getCurrentWebView();
        if (webView != null) {
            webView.setVisibility(View.INVISIBLE);
        }
        customViewContainer.setVisibility(View.VISIBLE);
        customViewContainer.bringToFront();

        // Save the current orientation
        savedOrientation = activity.getRequestedOrientation();
        // Change to the desired orientation
        activity.setRequestedOrientation(orientation);
    }

    @Override
    public void hideCustomView() {
        // With no custom view showing this does nothing, so a repeated call has no effect.
        if (customView != null) {
            customView.setVisibility(View.GONE); // hide it right now
            customViewContainer.removeView(customView);
            customView = null;

            customViewContainer.setVisibility(View.GONE);
            // Exceptions from the callback are printed and swallowed, so the web view is still
            // restored and the orientation reset afterwards.
            try {
                customViewCallback.onCustomViewHidden();
            } catch (Exception e) {
                e.printStackTrace();
            }

            View webView = controller.getCurrentWebView();
            if (webView != null) {
                webView.setVisibility(View.VISIBLE);
                webView.requestFocus();
            }
            // Change back to the saved orientation
            activity.setRequestedOrientation(savedOrientation);
        }
    }

    @Override
    public void onTabDataChanged(Tab tab) {
        // Pushes the tab's data to the title bar, lock icon, controller and tab views. Paste is
        // enabled only for the active tab, and only when it is not loading.
        titleBar.bindTab(tab);
        updateLockIcon(tab);
        controller.notifyTabChanged(tab);
        controller.updateTabViews(tab);

        if (tab.isActive()) {
            actionHandler.updatePasteState(!tab.isLoading());
        }
        // Pending delayed page moves (16 and 17) are cancelled, so a queued scroll does not land
        // on the newly bound content.
        uiHandler.removeMessages(16);
        uiHandler.removeMessages(17);
        overlayView.bindTab(tab);
    }

    @Override
    public void setActiveTab(Tab tab) {
        // The tab's view is attached before its data is rebound. The title bar offset is then
        // reset to 0, and on SDK 16 and up the bar is raised above the new content.
        attachTabToContentView(tab);
        updateLockIcon(tab);
        onTabDataChanged(tab);
        titleBar.setOffset(0);
        if (BrowserUtils.isSdkAtLeast16()) {
            titleBar.bringToFront();
        }
    }

    protected void attachTabToContentView(Tab tab) {
        // A null tab is ignored.
        if (tab == null) return;

        // The tab switches to its home view or its web view, depending on isInHome, before it is
        // attached. The overlay is then raised so it stays above the tab's views.
        if (tab.isInHome()) {
            tab.switchToHome();
        } else {
            tab.switchToWebView();
        }
        tab.attachToContentView(contentLayout);
        overlayView.bringToFront();

        actionHandler.updateTabActions(tab);
        BoatWebView view = tab.getTopWebView();
        if (view != null) {
            view.requestFocus();
        }
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        // Loading changes that arrive during shutdown are ignored.
        if (activity.isShuttingDown()) {
            return;
        }
        titleBar.setLoading(isLoading);
        overlayView.setLoading(isLoading);
        actionHandler.updateStopState(isLoading);
    }

    public void updateLockIcon(Tab tab) {
        // Only the active tab's icon changes. SECURE maps to secureIcon, and MIXED or
        // BAD_CERTIFICATE map to mixedIcon. Any other state passes null to setLockIcon.
        if (tab == null || !tab.isActive()) return;
        Drawable lockIcon = null;
        SecurityState securityState = tab.getSecurityState();
        if (securityState == SecurityState.SECURITY_STATE_SECURE) {
            lockIcon = secureIcon;
        } else if (securityState == SecurityState.SECURITY_STATE_MIXED ||
                securityState == SecurityState.SECURITY_STATE_BAD_CERTIFICATE) {
            lockIcon = mixedIcon;
        }
        titleBar.setLockIcon(tab, lockIcon);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void refreshStopState() {
        actionHandler.updateStopState(menuManager.isCurrentTabLoading());
    }

    @Override
    public void attachSubWindow(Tab tab) {
        // After the sub-window is attached, focus moves to the current top web view.
        tab.attachSubWindow(contentLayout);
        controller.getCurrentTopWebView().requestFocus();
    }

    @Override
    public void removeSubWindow(Tab tab) {
        if (tab != null) {
            // The sub-window is detached from the layout before it is destroyed. Focus then
            // returns to the top web view, if there is one.
            tab.detachSubWindow(contentLayout);
            tab.destroySubWindow();
            BoatWebView webView = controller.getCurrentTopWebView();
            if (webView != null) {
                webView.requestFocus();
            }
        }
    }

    @Override
    public boolean isCustomViewShowing() {
        return customView != null;
    }

    @Override
    public ActionManager getActionManager() {
        return actionHandler;
    }

    @Override
    public View getRootLayout() {
        return rootLayout;
    }

    /**
     * Returns null here, so isPanelShowing is false and paging goes to the web view unless a
     * subclass supplies a sidebar.
     */
    public SidebarPanel getSidebar() {
        return null;
    }

    /**
     * The sidebar is the panel; while it is open the page keys page it instead of the web view.
     */
    protected boolean isPanelShowing() {
        SidebarPanel panel = getSidebar();
        return panel != null && panel.isOpen();
    }

    protected SidebarPanel getActivePanel() {
        return getSidebar();
    }

    @Override
    public void onUrlChanged(String url) {
    }

    public boolean isTitleBarVisible() {
        return titleBar.getVisibility() == View.VISIBLE;
    }

    @Override
    public void pageDown(boolean byButton, boolean delayed) {
        // When delayed, message 16 is posted after 300 ms with arg1 set to 1 for byButton. Earlier
        // delayed messages are not removed, so two quick delayed calls page twice.
        // onTabDataChanged does cancel them.
        if (delayed) {
            Message msg = uiHandler.obtainMessage(16);
            msg.arg1 = byButton ? 1: 0;
            uiHandler.sendMessageDelayed(msg, 300L);
        } else {
            pageDownNow(byButton);
        }
    }

    /**
     * An open panel scrolls down; otherwise WebView.pageDown gets byButton as its jump-to-bottom
     * flag, so true moves to the page end rather than by one page.
     */
    private void pageDownNow(boolean byButton) {
        if (isPanelShowing()) {
            getActivePanel().scrollDown();
        } else {
            WebView webView = controller.getCurrentWebView();
            if (webView != null) {
                webView.pageDown(byButton);
            }
        }
    }

    @Override
    public void pageUp(boolean byButton, boolean delayed) {
        // Mirrors pageDown, using message 17.
        if (delayed) {
            Message msg = uiHandler.obtainMessage(17);
            msg.arg1 = byButton ? 1: 0;
            uiHandler.sendMessageDelayed(msg, 300L);
        } else {
            pageUpNow(byButton);
        }
    }

    /**
     * WebView.pageUp gets byButton as its jump-to-top flag.
     */
    private void pageUpNow(boolean byButton) {
        if (isPanelShowing()) {
            getActivePanel().scrollUp();
        } else {
            WebView webView = controller.getCurrentWebView();
            if (webView != null) {
                webView.pageUp(byButton);
            }
        }
    }

    /**
     * Queued messages pass through handleMessage, so they are dropped during shutdown, and a what
     * of 16 or 17 also pages.
     */
    public void postUiMessage(int what, int arg1, int arg2, Object obj, long delay) {
        Message msg = uiHandler.obtainMessage(what, arg1, arg2, obj);
        uiHandler.sendMessageDelayed(msg, delay);
    }

    protected void onMessage(Message message) {
    }

    @Override
    public void onSettingChanged(final SharedPreferences sharedPreferences, final String key) {
        if (activity != null && !activity.isShuttingDown()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (browserModel.getSidebarKey().equals(key)) {
                        // Nothing to update here for the sidebar.
                    } else if ("dnmode".equals(key)) {
                        boolean darkMode = sharedPreferences.getBoolean(key, true);
                        // getTabCount is read on every pass, and each tab gets the same night-mode
                        // value.
                        for (int i = 0; i < menuManager.getTabCount(); i++) {
                            menuManager.getTab(i).setNightMode(darkMode);
                        }
                    } else if ("enable_gesture".equals(key)) {
                        if (sharedPreferences.getBoolean(key, true)) {
                            overlayView.enableGestures();
                        } else {
                            overlayView.disableGestures();
                        }
                    } else if ("enable_gesture_trail".equals(key)) {
                        if (sharedPreferences.getBoolean(key, false)) {
                            overlayView.applyNightGestureColors();
                        } else {
                            overlayView.applyDayGestureColors();
                        }
                    } else if ("enable_recovery".equals(key)) {
                        controller.onRecoverySettingChanged();
                    } else if (key.endsWith("search_engine")) {
                        titleBar.updateSearchEngine();
                    } else if (key.equalsIgnoreCase("solo_ads_new")) {
                        // The app center's speed-dial icon shows whether it is due again.
                        refreshHome();
                    }
                }
            });
        }
    }

    /**
     * Releases the tab manager but keeps the reference to it. It drops the action manager and root
     * views, tells a showing custom view's callback it is hidden, and unregisters from settings.
     * Afterwards, methods that use these fields find null.
     */
    @Override
    public void onDestroy() {
        Logger.e("ui", "onDestroy ---- ");
        if (menuManager != null) {
            menuManager.release();
        }
        if (actionHandler != null) {
            actionHandler.release();
            actionHandler = null;
        }
        if (rootLayout != null) {
            rootLayout.removeAllViews();
            rootLayout = null;
        }
        contentLayout = null;

        if (customView != null) {
            customViewCallback.onCustomViewHidden();
            customView = null;
            customViewContainer = null;
            customViewCallback = null;
        }
        browserModel.removeListener(this);
        browserModel = null;
    }

    /**
     * A null favicon returns the shared defaultIcon; a non-null one gets a new BitmapDrawable on
     * every call.
     */
    public Drawable getFaviconDrawable(Bitmap favicon) {
        Drawable result = defaultIcon;
        if (favicon != null) {
            result = new BitmapDrawable(activity.getResources(), favicon);
        }
        return result;
    }

    public void setTitleBarShown(boolean visible) {
        titleBar.setShown(visible);
    }

    public void hideTitleBar(boolean force) {
        // Hides the bar only once the UI is ready, and only while the bar is visible and not being
        // edited.
        if (isUiReady() && titleBar.getVisibility() == View.VISIBLE && !titleBar.isEditing()) {
            titleBar.hide(force);
        }
    }

    @Override
    public void showFloatingWidget() {
        overlayView.showFloatingWidget();
    }

    @Override
    public void hideFloatingWidget() {
        overlayView.hideFloatingWidget();
    }

    /**
     * diff is the decor height minus the new open height. It is compared with the recorded height
     * minus the recorded visible height, and nothing happens when they are equal. Example: decor
     * 1200 and open height 700 give a diff of 500. If the recorded difference is 0 and the
     * threshold is 300, pending 18 and 19 are removed and 19 is sent at once. A diff of 100
     * instead sends 18 after 300 ms, but only if the keyboard was requested and the floating
     * widget is enabled.
     */
    public void onLayoutHeightChanged(int newOpenHeight) {
        View v = this.activity.getWindow().getDecorView();
        int diff = v.getHeight() - newOpenHeight;
        int recordedDiff = Math.abs(activity.getRecordedHeight() - activity.getRecordedVisibleHeight());
        if (diff != recordedDiff) {
            uiHandler.removeMessages(18);
            uiHandler.removeMessages(19);
            if (diff > keyboardThreshold) {
                uiHandler.sendEmptyMessage(19);
            } else if (keyboardRequested && browserModel.isFloatingWidget(activity)) {
                uiHandler.sendEmptyMessageDelayed(18, 300L);
            }
        }
    }
}
