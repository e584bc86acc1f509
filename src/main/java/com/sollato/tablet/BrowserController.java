package com.sollato.tablet;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

import com.sollato.tablet.action.ActionManager;
import com.sollato.tablet.browser.Tab;
import com.sollato.tablet.view.BoatWebView;
import com.sollato.tablet.view.TabBar;
import com.sollato.tablet.view.TitleBar;
import com.sollato.tablet.widget.DialogParams;
import com.sollato.tablet.widget.TextSelectionHelper;

/**
 * The browser screen's UI as the rest of the app sees it: the title bar, the tab strip, the menus
 * and popups over the content, full-screen mode and the dialogs. BrowserUi implements it; the
 * activity hands it out through getBrowserController().
 */
public interface BrowserController {

    /** Builds the screen. Called once, after the main controller knows this UI. */
    void init();

    void onResume();

    void onPause();

    void onDestroy();

    void onConfigurationChanged(Configuration newConfig);

    // ---------------------------------------------------------------- tabs and content

    /** Shows the tab's home or web view in the content area and binds the bars to it. */
    void setActiveTab(Tab tab);

    /** The tab's title, URL, icon or security state changed. */
    void onTabDataChanged(Tab tab);

    void onLoadingChanged(boolean isLoading);

    void onUrlChanged(String url);

    void attachSubWindow(Tab tab);

    void removeSubWindow(Tab tab);

    /** The current tab's web view was hidden behind its home view. */
    void onWebViewHidden();

    /** Opens a tab in front and shows it. */
    Tab openTab(TabInfo info);

    void closeCurrentTab();

    void onTabFocused(Tab tab);

    void onTabUnfocused(Tab tab);

    FrameLayout getContentLayout();

    View getRootLayout();

    /** The view now in front: the custom view, else the current tab's web or home view. */
    View getCurrentView();

    void showCustomView(View view, int orientation, WebChromeClient.CustomViewCallback callback);

    void hideCustomView();

    boolean isCustomViewShowing();

    Drawable getFaviconDrawable(Bitmap favicon);

    // ---------------------------------------------------------------- title bar and tab bar

    TitleBar getTitleBar();

    TabBar getTabBar();

    int getTitleBarHeight();

    /** Starts editing the address; with newTab the address opens in a new tab. */
    void startUrlInput(boolean newTab);

    /** Shows the title bar, sliding it in when animate is set. */
    void setTitleBarShown(boolean animate);

    boolean isTitleBarShown();

    /** A touch on the content: shows the bars again, or hides them after a while in full screen. */
    void autoShowTitleBar(boolean touched);

    /** A scroll direction change of the page; scrolling down hides the bars in full screen. */
    void notifyScrollingDown(boolean down);

    /** Search mode turns the address field into a search field for the chosen engine. */
    void setSearchMode(boolean searchMode);

    void setHintText(String hint);

    /** Listens for a query; the words heard are offered to search for. */
    void startVoiceSearch();

    void showAddBookmark();

    void showReopenList();

    /** Switches the tab strip between normal and private tabs. */
    void switchTabBarMode();

    // ---------------------------------------------------------------- menus, popups and dialogs

    void showMainMenu();

    void hideMainMenu(boolean animate);

    boolean isMainMenuShowing();

    void showQuickSettings();

    void hideQuickSettings(boolean animate);

    boolean isQuickSettingsShowing();

    /** True while either menu is open. */
    boolean isMenuShowing();

    /** Hides both menus. */
    void hideMenu(boolean animate);

    /** True while a menu is sliding in or out. */
    boolean isAnimating();

    boolean isPopupShowing();

    /** Closes the menus, popups and the reopen list. */
    void dismissPopups();

    /** Drops what a touch on the page should end: popups, menus and the text selection. */
    void clearTransientState();

    /** Ends address editing, taking the keyboard away. */
    void clearFocusState();

    /** True while menus, popups, a dialog or a custom view take the input. */
    boolean isBusy();

    boolean isGestureBlocked();

    boolean isDragBlocked();

    boolean isScrollAllowed();

    boolean isCopyDisabled();

    boolean showDialog(String tag, DialogParams params);

    void dismissDialog(String tag);

    void setUrlListShowing(boolean showing);

    void showFindOnPage();

    void showExitDialog();

    void hideSidebar();

    /** Reloads theme drawables into the bars and menus. */
    void refreshTheme();

    ActionManager getActionManager();

    TextSelectionHelper createSelectionHelper(BoatWebView webView);

    void handleTouchEvent(MotionEvent event, boolean intercepted);

    // ---------------------------------------------------------------- screen commands

    /** In full screen the bars float over the content and only show on demand. */
    boolean isUiReady();

    void enterFullscreen(boolean fromUser);

    void exitFullscreen(boolean fromUser);

    void toggleDayNightMode(boolean fromUser);

    void showFloatingWidget();

    void hideFloatingWidget();

    /** Pages the web view down, or to its bottom; delayed runs it 300 ms later. */
    void pageDown(boolean toBottom, boolean delayed);

    /** Pages the web view up, or to its top; delayed runs it 300 ms later. */
    void pageUp(boolean toTop, boolean delayed);

    void takeScreenshot(View source);

    /** Reads a QR code off the page on screen. */
    void scanBarcode();
}
