package com.sollato.tablet;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Message;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.sollato.tablet.bookmark.BookmarkPopupEditor;
import com.sollato.tablet.browser.BrowserSettings;
import com.sollato.tablet.browser.Tab;
import com.sollato.tablet.browser.VoiceCommand;
import com.sollato.tablet.browser.VoiceCommandManager;
import com.sollato.tablet.util.BrowserUtils;
import com.sollato.tablet.view.AppRecommendDialog;
import com.sollato.tablet.view.BoatWebView;
import com.sollato.tablet.view.FindDialog;
import com.sollato.tablet.view.HomeView;
import com.sollato.tablet.view.NewUserGuideView;
import com.sollato.tablet.view.OnStateChangeListener;
import com.sollato.tablet.view.TabBar;
import com.sollato.tablet.view.UrlListDialog;
import com.sollato.tablet.view.VoiceSearchDialog;
import com.sollato.tablet.widget.DialogParams;
import com.sollato.tablet.widget.PopupManager;
import com.sollato.tablet.widget.ProgressParams;
import com.sollato.tablet.widget.TextSelectionHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The tablet screen: the tab strip and the title bar on top, the current tab's web or home view
 * below them, and the overlay with the menus, progress bar and floating widget over the content.
 * In full screen the tab strip goes and the title bar floats over the page, shown on demand.
 */
public class TabletUi extends BrowserUi implements OnStateChangeListener {
    /** BrowserUi sends 18 once the keyboard has gone and 19 when it opens. */
    private static final int MSG_KEYBOARD_HIDDEN = 18;
    private static final int MSG_KEYBOARD_SHOWN = 19;
    private static final int MSG_HIDE_TITLE_BAR = 20;
    private static final long TITLE_BAR_HIDE_DELAY = 3000L;
    /** Not one of MainController's request codes, which it sees after this UI. */
    private static final int REQUEST_VOICE_SEARCH = 16;

    private final MainController owner;
    private final PopupManager popupManager;
    private LinearLayout topBar;
    private TabBar tabBar;
    private HomeView homeView;
    private FindDialog findDialog;
    private AppRecommendDialog appDialog;
    private NewUserGuideView newUserGuide;
    private BookmarkPopupEditor bookmarkEditor;
    private boolean urlListShowing;
    /** The tabs the strip shows, to tell which tabs were opened or closed since. */
    private final ArrayList<Tab> stripTabs = new ArrayList<Tab>();
    private final Runnable syncTabStrip = new Runnable() {
        @Override
        public void run() {
            syncTabStrip();
        }
    };

    public TabletUi(BrowserActivity activity, MainController controller) {
        super(activity, controller);
        owner = controller;
        popupManager = new PopupManager(activity);
    }

    @Override
    public void init() {
        super.init();
        tabBar = new TabBar(activity, owner, this, this);
        topBar = new LinearLayout(activity);
        topBar.setOrientation(LinearLayout.VERTICAL);
        topBar.addView(tabBar);
        topBar.addView(titleBar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        rootLayout.addView(topBar, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        // The content and the overlay start below the bars, except in full screen.
        topBar.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                    int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (bottom - top != oldBottom - oldTop) {
                    topBar.post(new Runnable() {
                        @Override
                        public void run() {
                            applyContentOffset();
                        }
                    });
                }
            }
        });
        homeView = (HomeView) LayoutInflater.from(activity).inflate(R.layout.home_view, null);
        if (browserModel.isFullscreen(activity)) {
            enterFullscreen(false);
        }
        if (browserModel.isNewUserGuide(activity)) {
            showNewUserGuide();
        }
    }

    /** The first-start guide covers the screen until skipped or done, or Back closes it. */
    private void showNewUserGuide() {
        final ViewGroup screen = (ViewGroup) activity.getWindow().getDecorView();
        newUserGuide = (NewUserGuideView) LayoutInflater.from(activity)
                .inflate(R.layout.new_user_guide, screen, false);
        newUserGuide.setup(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                screen.removeView(newUserGuide);
                browserModel.setNewUserGuide(activity, !newUserGuide.isActive());
                newUserGuide = null;
            }
        }, true);
        screen.addView(newUserGuide);
    }

    private void applyContentOffset() {
        int top = uiReady ? 0 : topBar.getHeight();
        setTopMargin(contentLayout, top);
        setTopMargin(overlayView, top);
    }

    private static void setTopMargin(View view, int top) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        if (lp.topMargin != top) {
            lp.topMargin = top;
            view.setLayoutParams(lp);
        }
    }

    /** The overlay comes up with the new content; the bars stay above it. */
    @Override
    protected void attachTabToContentView(Tab tab) {
        super.attachTabToContentView(tab);
        topBar.bringToFront();
    }

    @Override
    public void setActiveTab(Tab tab) {
        super.setActiveTab(tab);
        scheduleTabStripSync();
    }

    /**
     * Posted, so tabs the controller removes right after its UI call are gone from the tab
     * manager when the strip is compared with it.
     */
    private void scheduleTabStripSync() {
        uiHandler.removeCallbacks(syncTabStrip);
        uiHandler.post(syncTabStrip);
    }

    private void syncTabStrip() {
        if (tabBar == null) {
            return;
        }
        ArrayList<Tab> tabs = new ArrayList<Tab>();
        int normal = 0;
        int incognito = 0;
        for (int i = 0; i < menuManager.getTabCount(); i++) {
            Tab tab = menuManager.getTab(i);
            tabs.add(tab);
            // Each kind of tab has its own strip, so the position counts that kind only.
            int position = tab.isPrivateBrowsing() ? incognito++ : normal++;
            if (!stripTabs.contains(tab)) {
                tabBar.addTabView(tab, position);
            }
        }
        for (Tab tab : stripTabs) {
            if (!tabs.contains(tab)) {
                tabBar.closeTab(tab);
            }
        }
        stripTabs.clear();
        stripTabs.addAll(tabs);
        Tab current = owner.getCurrentTab();
        if (current != null) {
            tabBar.selectTab(current);
        }
    }

    /** The strip swaps its own colours between normal and private tabs; nothing else changes. */
    @Override
    public void onStateChanged(boolean privateMode) {
    }

    @Override
    protected void onMessage(Message message) {
        switch (message.what) {
        case MSG_KEYBOARD_SHOWN:
            // The floating widget would cover the field being typed into.
            keyboardRequested = true;
            overlayView.hideFloatingWidget();
            break;
        case MSG_KEYBOARD_HIDDEN:
            keyboardRequested = false;
            overlayView.showFloatingWidget();
            break;
        case MSG_HIDE_TITLE_BAR:
            hideTitleBar(false);
            break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        homeView.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        homeView.pause();
    }

    @Override
    public void onDestroy() {
        popupManager.dismissAll();
        homeView.destroy();
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        dismissPopups();
    }

    @Override
    public void onNewIntent(Intent intent) {
        clearFocusState();
        dismissPopups();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode != REQUEST_VOICE_SEARCH || resultCode != Activity.RESULT_OK
                || intent == null) {
            return;
        }
        ArrayList<String> heard = intent.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
        if (heard == null || heard.isEmpty()) {
            return;
        }
        // A spoken command (home page, back, close tab...) runs instead of a search.
        VoiceCommandManager commands = new VoiceCommandManager(activity, owner);
        VoiceCommand command = commands.findCommand(heard.get(0));
        if (command != null) {
            commands.executeCommand(command);
        } else if (heard.size() == 1) {
            BrowserUtils.startWebSearch(activity, heard.get(0));
        } else {
            // Several readings: the user picks the one meant.
            UrlListDialog dialog = new UrlListDialog(activity);
            dialog.setUrls(heard);
            // However the list goes, by a pick, its button or the back key, the flag follows.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    setUrlListShowing(false);
                }
            });
            dialog.show();
            setUrlListShowing(true);
        }
    }

    /** Cached dialogs are dropped; they are built again when next shown. */
    @Override
    public void onLowMemory() {
        popupManager.dismissAll();
    }

    @Override
    public void onQuit() {
        dismissPopups();
        popupManager.dismissAll();
        onWebViewHidden();
    }

    /**
     * Undoes the topmost UI state first: the custom view, a menu or popup, address editing. With
     * none left the controller goes back a page, a tab or out of the browser.
     */
    @Override
    public boolean onBackKey() {
        if (newUserGuide != null && newUserGuide.handleBackPressed()) {
            return true;
        } else if (isCustomViewShowing()) {
            hideCustomView();
        } else if (isMenuShowing() || isPopupShowing()) {
            dismissPopups();
        } else if (titleBar.isEditing()) {
            titleBar.clearFocus();
        } else {
            owner.goBackOnePageOrQuit();
        }
        return true;
    }

    @Override
    public boolean onMenuKey() {
        if (isMainMenuShowing()) {
            hideMainMenu(true);
        } else {
            showMainMenu();
        }
        return true;
    }

    @Override
    public boolean handlesVolumeKeys() {
        return false;
    }

    /** Tablets show their tabs in the strip, never in an overview. */
    @Override
    public boolean isTabOverviewShowing() {
        return false;
    }

    // ---------------------------------------------------------------- tabs

    @Override
    public Tab openTab(TabInfo info) {
        return owner.openTab(info);
    }

    @Override
    public Tab openTab(String url, boolean closeOnExit) {
        TabInfo info = new TabInfo(url);
        info.fromIntent = closeOnExit;
        return owner.openTab(info);
    }

    @Override
    public void closeCurrentTab() {
        owner.closeTab(owner.getCurrentTab());
    }

    @Override
    public void detachTab(Tab tab) {
        if (tab != null) {
            tab.removeFromContentView(contentLayout);
        }
        scheduleTabStripSync();
    }

    @Override
    public void onTabFocused(Tab tab) {
        setActiveTab(tab);
    }

    @Override
    public void onTabUnfocused(Tab tab) {
        detachTab(tab);
    }

    @Override
    public void refreshTabs() {
        scheduleTabStripSync();
    }

    @Override
    public void updateTabInfo(Tab tab) {
        if (tab == null) {
            return;
        }
        tabBar.setTabTitle(tab, tab.getDisplayTitle());
        tabBar.refreshFavicon(tab);
        titleBar.bindTab(tab);
    }

    @Override
    public void resetTitleAndIcon(Tab tab) {
        updateTabInfo(tab);
    }

    @Override
    public void onTabChanged(Tab tab, boolean updateMenu) {
        onTabDataChanged(tab);
        updateTabInfo(tab);
        if (updateMenu && tab.isActive()) {
            overlayView.updateMainMenuTab(tab);
        }
    }

    @Override
    public void onTabStatusChanged(Tab tab, int status) {
        onTabDataChanged(tab);
    }

    @Override
    public void onTabAttached(Tab tab) {
        if (tab.isActive()) {
            attachSubWindow(tab);
        }
    }

    @Override
    public void onPageStarted(Tab tab, WebView view, String url, Bitmap favicon) {
        if (tab.isActive()) {
            onLoadingChanged(true);
        }
        updateTabInfo(tab);
    }

    @Override
    public void onPageFinished(Tab tab) {
        if (tab.isActive()) {
            onLoadingChanged(false);
        }
        updateTabInfo(tab);
    }

    @Override
    public void onProgress(Tab tab) {
        onProgressChanged(tab, tab.getProgress());
    }

    @Override
    public void onProgressChanged(Tab tab, int progress) {
        if (tab.isActive()) {
            overlayView.setProgress(progress);
        }
    }

    @Override
    public void updateLoadingState(boolean loading) {
        onLoadingChanged(loading);
    }

    @Override
    public void attachSubWindow(WebView subWindow) {
        attachSubWindow(owner.getCurrentTab());
    }

    @Override
    public void dismissSubWindow(WebView subWindow) {
        removeSubWindow(owner.getCurrentTab());
    }

    @Override
    public void exitPrivateBrowsing() {
        if (tabBar.isPrivateMode()) {
            tabBar.toggleMode();
        }
    }

    @Override
    public void openWithApp(String url, int target) {
        if (appDialog == null) {
            appDialog = new AppRecommendDialog(activity, url);
        }
        appDialog.update(target, url);
        appDialog.show();
    }

    @Override
    public void onWebViewHidden() {
        if (findDialog != null && findDialog.isShowing()) {
            findDialog.dismiss();
        }
    }

    @Override
    public FrameLayout getContentLayout() {
        return contentLayout;
    }

    @Override
    public View getCurrentView() {
        if (customView != null) {
            return customView;
        }
        Tab tab = owner.getCurrentTab();
        if (tab == null) {
            return contentLayout;
        }
        return tab.isInHome() ? homeView : tab.getTopWebView();
    }

    @Override
    public TabBar getTabBar() {
        return tabBar;
    }

    // ---------------------------------------------------------------- home view

    @Override
    public HomeView getHomeView() {
        return homeView;
    }

    /** Loads the home page into the current tab, or reloads it there. */
    @Override
    public void goHome() {
        owner.loadHomePage();
    }

    @Override
    public void onHomeClosed() {
        homeView.pause();
    }

    /** Speed dials are read from the provider again, after a short pause for further changes. */
    @Override
    public void refreshHome() {
        homeView.refreshSpeedial(false);
    }

    @Override
    public void setHomeTitle(String title) {
        Tab tab = owner.getCurrentTab();
        if (tab != null) {
            tabBar.setTabTitle(tab, title);
        }
    }

    @Override
    public void addHomeItem(String url) {
        refreshHome();
    }

    @Override
    public void removeSpeedialItem(String url) {
        refreshHome();
    }

    @Override
    public void updateSpeedialItem(String url) {
        refreshHome();
    }

    // ---------------------------------------------------------------- title bar

    /** Shows the bar over a full-screen page; it hides again a while after the last touch. */
    @Override
    public void setTitleBarShown(boolean animate) {
        super.setTitleBarShown(animate);
        autoShowTitleBar(false);
    }

    /** Only in full screen does the title bar float over the page. */
    @Override
    public boolean isTitleBarShown() {
        return uiReady && isTitleBarVisible();
    }

    @Override
    public void autoShowTitleBar(boolean touched) {
        uiHandler.removeMessages(MSG_HIDE_TITLE_BAR);
        if (uiReady && isTitleBarVisible()) {
            uiHandler.sendEmptyMessageDelayed(MSG_HIDE_TITLE_BAR, TITLE_BAR_HIDE_DELAY);
        }
    }

    @Override
    public void notifyScrollingDown(boolean down) {
        if (down) {
            hideTitleBar(false);
        }
    }

    @Override
    public void setSearchMode(boolean searchMode) {
        if (searchMode) {
            startUrlInput(false);
        } else {
            titleBar.clearFocus();
        }
    }

    /** A short hint, shown as a toast; null has nothing to show. */
    @Override
    public void setHintText(String hint) {
        if (hint != null) {
            popupManager.showToast(null, hint);
        }
    }

    @Override
    public void startVoiceSearch() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH);
        try {
            activity.startActivityForResult(intent, REQUEST_VOICE_SEARCH);
        } catch (ActivityNotFoundException e) {
            // No recognizer installed: offer to install one.
            new VoiceSearchDialog(activity).show();
        }
    }

    @Override
    public void showAddBookmark() {
        Tab tab = owner.getCurrentTab();
        if (tab != null) {
            showBookmarkDialog(tab.getDisplayTitle(), tab.getDisplayUrl(), true);
        }
    }

    @Override
    public void showBookmarkDialog(String title, String url, boolean isNew) {
        if (bookmarkEditor == null) {
            bookmarkEditor = new BookmarkPopupEditor(activity, title, url, isNew);
        } else {
            bookmarkEditor.setTitleUrlAndAction(title, url, isNew);
        }
        bookmarkEditor.showPopupDialog();
    }

    @Override
    public void showReopenList() {
        tabBar.showReopenList();
    }

    @Override
    public void switchTabBarMode() {
        tabBar.toggleMode();
    }

    // ---------------------------------------------------------------- menus, popups and dialogs

    @Override
    public void showMainMenu() {
        overlayView.hideQuickSettings(false);
        overlayView.showMainMenu();
    }

    @Override
    public void hideMainMenu(boolean animate) {
        overlayView.hideMainMenu(animate);
    }

    @Override
    public boolean isMainMenuShowing() {
        return overlayView.isMainMenuShowing();
    }

    @Override
    public void showQuickSettings() {
        overlayView.hideMainMenu(false);
        overlayView.showQuickSettings();
    }

    @Override
    public void hideQuickSettings(boolean animate) {
        overlayView.hideQuickSettings(animate);
    }

    @Override
    public boolean isQuickSettingsShowing() {
        return overlayView.isQuickSettingsShowing();
    }

    @Override
    public boolean isMenuShowing() {
        return overlayView.isMenuShowing();
    }

    @Override
    public void hideMenu(boolean animate) {
        overlayView.hideMainMenu(animate);
        overlayView.hideQuickSettings(animate);
    }

    @Override
    public boolean isAnimating() {
        return overlayView.isMenuAnimating();
    }

    @Override
    public boolean isPopupShowing() {
        return urlListShowing || popupManager.isDialogShowing()
                || (tabBar != null && tabBar.isReopenShowing());
    }

    @Override
    public void dismissPopups() {
        if (tabBar != null) {
            tabBar.dismissReopenList();
        }
        hideMenu(true);
    }

    @Override
    public void clearTransientState() {
        dismissPopups();
        clearFocusState();
    }

    @Override
    public void clearFocusState() {
        if (titleBar.isEditing()) {
            titleBar.clearFocus();
        }
    }

    @Override
    public boolean isBusy() {
        return isMenuShowing() || isAnimating() || isPopupShowing() || isCustomViewShowing();
    }

    @Override
    public boolean isGestureBlocked() {
        return isBusy() || titleBar.isEditing();
    }

    @Override
    public boolean isDragBlocked() {
        return isMenuShowing() || isPopupShowing();
    }

    @Override
    public boolean isScrollAllowed() {
        return !isMenuShowing();
    }

    /** The home page has nothing to copy. */
    @Override
    public boolean isCopyDisabled() {
        Tab tab = owner.getCurrentTab();
        return tab == null || tab.isInHome();
    }

    @Override
    public boolean showDialog(String tag, DialogParams params) {
        return popupManager.showDialog(tag, params);
    }

    @Override
    public void dismissDialog(String tag) {
        popupManager.scheduleDismissDialog(tag);
    }

    @Override
    public boolean showProgressDialog(String tag, ProgressParams params) {
        return popupManager.showProgressDialog(tag, params);
    }

    @Override
    public void setUrlListShowing(boolean showing) {
        urlListShowing = showing;
    }

    @Override
    public void showFindOnPage() {
        BoatWebView webView = owner.getCurrentWebView();
        if (webView == null) {
            return;
        }
        dismissPopups();
        if (findDialog == null) {
            findDialog = new FindDialog(activity);
        }
        findDialog.setWebView(webView);
        findDialog.show();
    }

    @Override
    public void showExitDialog() {
        DialogParams params = new DialogParams();
        params.title = activity.getString(R.string.exit);
        params.listMessage = activity.getString(R.string.exit_ask);
        // PopupDialog labels its positive button with message.
        params.message = activity.getString(R.string.ok);
        params.positiveButtonTextId = 1;
        params.positiveClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupManager.scheduleDismissDialog(null);
                owner.exit();
            }
        };
        params.neutralButtonText = activity.getString(R.string.cancel);
        params.neutralButtonTextId = 1;
        showDialog(null, params);
    }

    /** The tablet screen has no sidebar; its tabs and commands live in the strip and the bars. */
    @Override
    public void hideSidebar() {
    }

    @Override
    public void openSidebar() {
    }

    @Override
    public void setSidebarDetails(String title, String previousState, boolean closeOnExit) {
    }

    @Override
    public void refreshTheme() {
        tabBar.refreshTabViews();
        overlayView.refreshMenus();
        titleBar.updateButtons();
        homeView.applyTheme();
    }

    @Override
    public TextSelectionHelper createSelectionHelper(BoatWebView webView) {
        return new TextSelectionHelper(webView);
    }

    /**
     * A touch on the page ends the page up/down icon, and is drawn on the gesture layer (a
     * background view that takes no touches of its own) when gestures are on.
     */
    @Override
    public void handleTouchEvent(MotionEvent event, boolean intercepted) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            overlayView.fadeOutOverlayIcon();
        }
        if (BrowserSettings.getInstance().isGestureEnabled()) {
            overlayView.getGestureOverlayView().dispatchAndMarkTouch(event);
        }
    }

    // ---------------------------------------------------------------- screen commands

    /** fromUser stores the choice, so the browser starts in the same mode next time. */
    @Override
    public void enterFullscreen(boolean fromUser) {
        setFullscreen(true, fromUser);
        tabBar.setVisibility(View.GONE);
        titleBar.hide(true);
        overlayView.showMovingIcon();
        overlayView.resumeFloatingWidget();
    }

    @Override
    public void exitFullscreen(boolean fromUser) {
        setFullscreen(false, fromUser);
        tabBar.setVisibility(View.VISIBLE);
        titleBar.setShown(false);
        overlayView.hideOverlayWidgets();
        overlayView.pauseFloatingWidget();
    }

    private void setFullscreen(boolean on, boolean store) {
        uiReady = on;
        uiHandler.removeMessages(MSG_HIDE_TITLE_BAR);
        if (on) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if (store) {
            PreferenceManager.getDefaultSharedPreferences(activity).edit()
                    .putBoolean("fullscreen", on).commit();
        }
        applyContentOffset();
    }

    /**
     * Flips the stored day/night mode ("dnmode" true is day, so a day screen turns night); the
     * settings listener then repaints the tabs. refreshMenus also reloads the menus' icons, for
     * callers that do not update their own.
     */
    @Override
    public void toggleDayNightMode(boolean refreshMenus) {
        boolean night = browserModel.isDnMode();
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putBoolean("dnmode", !night).commit();
        overlayView.setNightMode(night);
        overlayView.refreshFloatingWidget();
        if (refreshMenus) {
            overlayView.refreshMenus();
        }
    }

    /** Saves a PNG of the view into the download folder. */
    @Override
    public void takeScreenshot(View source) {
        Bitmap shot = capture(source);
        if (shot == null) {
            return;
        }
        File dir = new File(browserModel.getDownloadDir());
        File file = new File(dir, "screenshot_" + System.currentTimeMillis() + ".png");
        int message = R.string.screenshot_success;
        try {
            dir.mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            try {
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            message = R.string.screenshot_save_failed;
        } finally {
            shot.recycle();
        }
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    /** The camera scanner is not part of the browser, so the code is read off the screen. */
    @Override
    public void scanBarcode() {
        dismissPopups();
        owner.onQrCodeScanned(capture(getCurrentView()));
    }

    /** Null for a view that is not laid out yet. */
    private static Bitmap capture(View view) {
        if (view == null || view.getWidth() == 0 || view.getHeight() == 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
