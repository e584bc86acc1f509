package com.sollato.tablet;

import android.net.Uri;

import com.sollato.tablet.browser.BrowserController;
import com.sollato.tablet.browser.Tab;
import com.sollato.tablet.view.BoatWebView;
import com.sollato.tablet.widget.DialogParams;

/**
 * What the browser's views ask of the main controller. MainController implements it; views get it
 * from BrowserActivity.getSecondController().
 */
public interface BrowserController2 {

    BrowserActivity getActivity();

    /** The tab manager. */
    BrowserController getBrowserController();

    TabContainer getUi();

    Tab getCurrentTab();

    /** The tab last shown among the private (or the normal) tabs, or null. */
    Tab getActiveTab(boolean privateBrowsing);

    /** The top web view (sub window first) of the current tab. */
    BoatWebView getCurrentWebView();

    BoatWebView getMainWebView();

    boolean isLoading();

    /** True when the current tab shows a saved offline page. */
    boolean isSnapshotMode();

    Tab openTab(TabInfo info);

    boolean switchToTab(Tab tab);

    boolean closeTab(Tab tab);

    void loadUrl(Tab tab, String url);

    void reloadTab(Tab tab);

    /** Reloads the home page in the current tab, or loads it there. */
    void loadHomePage();

    /** Reloads the current page after the user agent setting changed. */
    void onUserAgentChanged();

    /** Reloads the current page after the plug-in setting changed. */
    void onPluginStateChanged();

    /** Opens the current page in a floating window and closes its tab. */
    void onFloatingTab(Tab tab);

    /** Adds the current page to the speed dials. */
    void addBookmarkFromTab();

    /** Opens the bookmarks page of the combo screen. */
    void showBookmarks(boolean fromHomeTab);

    /** Opens the history page of the combo screen. */
    void showHistory();

    /** Opens the offline pages of the combo screen. */
    void openOfflineReading();

    void openHelp(int textId);

    /** Opens the page translation help. */
    void translatePage();

    void openPreferences();

    void openDownloads(Uri uri);

    /** Lets the user pick the theme. */
    void showThemes();

    /** Clips the page to Evernote, after the clipper offers and sign-in. */
    void startEnClipper();

    /** Closes the browser. */
    void exit();

    boolean showDialog(String title, DialogParams dp);

    void dismissDialog(String title);

    void showToast(int textSrcId, int duration);

    void showToastMessage(String msg, int duration);

    void trackEvent(String category, String action, String label, Long value);
}
