package com.sollato.tablet;

import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.sollato.tablet.browser.BrowserController;
import com.sollato.tablet.browser.Tab;
import com.sollato.tablet.browser.TabListener;
import com.sollato.tablet.view.BoatWebView;

/**
 * What a Tab and its web clients ask of the main controller. MainController implements it; a tab
 * gets it from BrowserActivity.getTabController().
 */
public interface TabController extends TabListener {

    BrowserController getBrowserController();

    /** Registers a newly built tab with the tab manager. */
    void addTab(Tab tab);

    boolean closeTab(Tab tab);

    /** Opens a tab for a window a page asked for; url may be null. */
    Tab createTab(String url, boolean closeOnExit);

    boolean switchToTab(Tab tab);

    void loadUrl(Tab tab, String url);

    /** A home page in the tab could not be shown: sends the tab back, or to the home page. */
    void navigateToHome(Tab tab);

    void onPageStarted(Tab tab, WebView view, String url, Bitmap favicon);

    void onPageFinished(Tab tab);

    void onPageProgress(Tab tab);

    /** The tab's loading flag changed. */
    void onTabActivated(Tab tab);

    void onTitleReceived(Tab tab, String title);

    /** The page's icon arrived; it is shown and saved for the page's URL. */
    void onThumbnailReady(Tab tab, WebView view, Bitmap icon);

    /** Shows a text (such as a voice query) as the current URL. */
    void onUrlChanged(String url);

    boolean shouldOverrideUrl(WebView view, String url);

    boolean shouldOverrideKeyEvent(WebView view, KeyEvent event);

    /** Shows the certificate of a page the user chose to look at from the SSL warning. */
    void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error);

    void onReceivedHttpAuthRequest(HttpAuthHandler handler, String host, String realm,
            String username, String password, String type, int nonceCount);

    void showCustomView(View view, int requestedOrientation,
            WebChromeClient.CustomViewCallback callback);

    void hideCustomView();

    void attachSubWindow(Tab tab);

    void dismissSubWindow(Tab tab);

    /** Takes back the home content a tab no longer shows. */
    void attachHomeView(ViewGroup container);

    void showHomeView(Tab tab, ViewGroup container);

    /** The tab shows its web view again. */
    void focusWebView(Tab tab, BoatWebView webview);

    /** The poster shown for a video before it plays. */
    Bitmap getDefaultIcon();

    /** The view shown while a video loads. */
    View getEmptyView();

    void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture);

    void startDownload(DownloadInfo info);

    void onSelectionStart(WebView view);

    void onSelectionDone(WebView view);

    boolean isNetworkAvailable();

    boolean isUiIdle();

    /** True while tabs keep thumbnails for the tab strip. */
    boolean supportsTabs();
}
