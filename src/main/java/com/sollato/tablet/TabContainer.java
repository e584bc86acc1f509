package com.sollato.tablet;

import android.content.Intent;
import android.graphics.Bitmap;
import android.webkit.WebView;

import com.sollato.tablet.browser.Tab;
import com.sollato.tablet.view.HomeView;
import com.sollato.tablet.widget.ProgressParams;

/**
 * The UI as the main controller drives it: activity events, keys, page and tab callbacks, and the
 * speed-dial home view the tabs share.
 */
public interface TabContainer extends BrowserController {

    void onNewIntent(Intent intent);

    void onActivityResult(int requestCode, int resultCode, Intent intent);

    void onLowMemory();

    /** The browser is closing: menus, popups and the full-screen state go. */
    void onQuit();

    /** Returns true when the back key was used up by the UI. */
    boolean onBackKey();

    /** Returns true when the menu key was used up by the UI. */
    boolean onMenuKey();

    /** True when the UI uses the volume keys itself. */
    boolean handlesVolumeKeys();

    boolean isTabOverviewShowing();

    // ---------------------------------------------------------------- tabs

    /** Opens a tab in front with the URL; closeOnExit lets the back key close it again. */
    Tab openTab(String url, boolean closeOnExit);

    /** Takes the tab's views out of the content area. */
    void detachTab(Tab tab);

    /** Shows the tab's title and favicon afresh in the tab strip and the title bar. */
    void updateTabInfo(Tab tab);

    void resetTitleAndIcon(Tab tab);

    void refreshTabs();

    void onTabChanged(Tab tab, boolean updateMenu);

    void onTabStatusChanged(Tab tab, int status);

    void onTabAttached(Tab tab);

    void onPageStarted(Tab tab, WebView view, String url, Bitmap favicon);

    void onPageFinished(Tab tab);

    void onProgress(Tab tab);

    void onProgressChanged(Tab tab, int progress);

    void updateLoadingState(boolean loading);

    void attachSubWindow(WebView subWindow);

    void dismissSubWindow(WebView subWindow);

    /** The last private tab closed: the tab strip goes back to normal tabs. */
    void exitPrivateBrowsing();

    /**
     * Hands the URL to another app: 0 asks which app, 1 prefers the Play Store, 2 the YouTube app.
     */
    void openWithApp(String url, int target);

    // ---------------------------------------------------------------- home view

    HomeView getHomeView();

    /** Loads the home page into the current tab. */
    void goHome();

    void onHomeClosed();

    void refreshHome();

    void setHomeTitle(String title);

    void addHomeItem(String url);

    void removeSpeedialItem(String url);

    void updateSpeedialItem(String url);

    // ---------------------------------------------------------------- dialogs and sidebar

    void showBookmarkDialog(String title, String url, boolean speedDial);

    boolean showProgressDialog(String tag, ProgressParams params);

    void openSidebar();

    void setSidebarDetails(String title, String previousState, boolean closeOnExit);
}
