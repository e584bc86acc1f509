package com.sollato.tablet;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.sollato.tablet.browser.Tab;
import com.sollato.tablet.view.BoatWebView;

/**
 * The main controller as the browser UI sees it: the commands of the menus, the title bar, the
 * tab strip and the floating widget. MainController implements it.
 */
public interface WebViewController extends BrowserController2 {

    BoatWebView getCurrentTopWebView();

    Activity getActivityContext();

    void onNewIntent(Intent intent);

    void finishActivity();

    /** Back key: page history, parent tab, app-opened tab, home, then two-press quit. */
    void goBackOnePageOrQuit();

    void createNewTab(boolean privateBrowsing);

    /** Opens a tab in the background and returns it. */
    Tab addTab(boolean privateBrowsing);

    /** Switches to the tab left (or right) of the current one. */
    void switchTab(boolean left);

    void restoreTab();

    void stopCurrentLoading(boolean showNonLoadingMessage);

    void loadUrl(String url);

    void loadOriginalUrl();

    void reloadOriginalUrl();

    void resetTitleAndIcon(Tab tab);

    void resumeWebViewTimers(Tab tab);

    /** The UI bound a tab again. */
    void notifyTabChanged(Tab tab);

    /** Redraws the tab's entry in the tab strip. */
    void updateTabViews(Tab tab);

    void setTabProgress(Tab tab, int newProgress);

    void onTabStatusChanged(Tab tab, int status);

    void onHomeClosed();

    /** A tab went on screen; its sub window, if it has one, goes with it. */
    void onTabAttached(Tab tab);

    void addHomeItem(String url);

    void showHomeViewToast();

    void refreshTabs();

    boolean isPageFinished();

    /** True when the current tab is private, so new tabs open private too. */
    boolean isCurrentTabNew();

    boolean hasPendingAuth();

    void resetAuthState();

    void clearSslState();

    boolean shareCurrentPage();

    void showContextMenu(int type);

    void addShortcut();

    void onQrCodeScanned(Bitmap qrCodeBitmap);

    void updateRestoreRecovery();

    void onRecoverySettingChanged();
}
