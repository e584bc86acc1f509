/*
 * Handles WebView callbacks for one floating tab (WinTab). It hands mailto and Play Store links to
 * other apps and hides the floating windows when that succeeds. It keeps the tab's title bar and
 * navigation menu in step with page start and finish. When security warnings are on, it asks about
 * SSL certificate errors through an overlay dialog, and it records visited history and redirect
 * jumps in BrowserDb. The tab's urlLoaded flag is set in onPageStarted and cleared in
 * onPageFinished, and both pass its negation to setLoadFinished.
 */
package com.sollato.tablet.floating;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollato.tablet.R;
import com.sollato.tablet.browser.BrowserDb;
import com.sollato.tablet.browser.BrowserSettings;
import com.sollato.tablet.util.BrowserUtils;
import com.sollato.tablet.util.Logger;

class TabWebViewClient extends WebViewClient {
    final WinTab tab;

    TabWebViewClient(WinTab tab) {
        this.tab = tab;
    }

    /**
     * Returns true only when an external activity was actually started; then the full-screen view
     * is dismissed and all windows of this service class are hidden. If launching throws or no
     * branch matches, it returns false and the WebView loads the URL itself.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean result = false;

        if (url.startsWith("mailto:")) {
            try {
                Intent intent;
                // Clearing the component and selector means the launch is resolved from the
                // intent's data and the browsable category alone.
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                tab.standOutWindow.startActivity(intent);
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (BrowserUtils.canResolveUriForPackage(tab.standOutWindow, url, "com.android.vending")) {
            // When the current page's URL passes BrowserDb.isBoatMobUrl, the helper's return value
            // decides; otherwise the intent is pinned to the Play Store package.
            if (BrowserDb.isBoatMobUrl(view.getUrl())) {
                result = BrowserUtils.openUrlPreferringPlayStore(tab.standOutWindow, url);
            } else {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setPackage("com.android.vending");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                try {
                    tab.standOutWindow.startActivity(intent);
                    result = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        if (result) {
            tab.dismissFullScreen();
            StandOutWindow.hideAll(tab.standOutWindow, tab.standOutWindow.getClass());
        }

        return result;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        tab.urlLoaded = false;
        tab.titleBar.setRefreshing(false);

        // Only mode 0 puts the page title in the bar; modes 0 and 1 refresh the content view; any
        // other mode only updates the navigation menu.
        if (tab.mode == 0) {
            tab.titleBar.setTitle(tab.getTitle());
        }

        if (tab.mode == 0 || 1 == tab.mode) {
            tab.refreshContentView();
        }

        // A null webView disables both arrows; urlLoaded was just cleared, so setLoadFinished
        // receives true here.
        tab.navigationMenu.setBackEnabled(tab.webView == null ? false : tab.webView.canGoBack());
        tab.navigationMenu.setForwardEnabled(tab.webView == null ? false : tab.webView.canGoForward());
        tab.navigationMenu.setLoadFinished(tab.urlLoaded ? false : true);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);

        tab.urlLoaded = true;

        if (tab.mode == 0 || 1 == tab.mode) {
            // An empty URL or the bundled local index page counts as home and shows the home view
            // instead of the WebView.
            if (TextUtils.isEmpty(url) || "file:///data/data/com.sollato.tablet/files/index.html".equals(url)) {
                tab.showHomeView();
            } else {
                tab.showWebView();
            }
            tab.titleBar.setRefreshing(tab.urlLoaded);
            tab.titleBar.setProgress(10);
            tab.titleBar.setTitle(tab.standOutWindow.getString(R.string.page_loading));
        }

        tab.navigationMenu.setLoadFinished(tab.urlLoaded ? false : true);
        // pageTitle is reset on every page start, so the previous page's value is dropped.
        tab.pageTitle = null;
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        Logger.log("wintab", "onReceivedSslError");

        // With warnings off, every certificate error is accepted silently through proceed.
        if (BrowserSettings.getInstance().isShowSecurityWarnings()) {
            LayoutInflater factory = LayoutInflater.from(tab.standOutWindow);
            final View sslError = factory.inflate(R.layout.ssl_error, null);
            final LinearLayout placeholder = (LinearLayout) sslError.findViewById(R.id.placeholder);
            LinearLayout ll;

            // Each failed check adds its own entry row to the placeholder, so a certificate with
            // several problems lists all of them.
            if (error.hasError(SslError.SSL_UNTRUSTED)) {
                ll = (LinearLayout) factory.inflate(R.layout.ssl_error_entry, null);
                ((TextView)ll.findViewById(R.id.error)).setText(R.string.ssl_certificate_untrusted);
                placeholder.addView(ll);
            }

            if (error.hasError(SslError.SSL_IDMISMATCH)) {
                ll = (LinearLayout) factory.inflate(R.layout.ssl_error_entry, null);
                ((TextView)ll.findViewById(R.id.error)).setText(R.string.ssl_certificate_id_mismatch);
                placeholder.addView(ll);
            }

            if (error.hasError(SslError.SSL_EXPIRED)) {
                ll = (LinearLayout) factory.inflate(R.layout.ssl_error_entry, null);
                ((TextView)ll.findViewById(R.id.error)).setText(R.string.ssl_certificate_expire);
                placeholder.addView(ll);
            }

            if (error.hasError(SslError.SSL_NOTYETVALID)) {
                ll = (LinearLayout) factory.inflate(R.layout.ssl_error_entry, null);
                ((TextView)ll.findViewById(R.id.error)).setText(R.string.ssl_certificate_not_yet_valid);
                placeholder.addView(ll);
            }
            try {
                AlertDialog sslDialog = new AlertDialog.Builder(tab.standOutWindow)
                        .setTitle(R.string.ssl_certificate_dialog_title)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setView(sslError)
                        .setPositiveButton(R.string.ssl_continue, new SslProceedClickListener(this, handler))
                        .setNegativeButton(R.string.ssl_cancel, new SslCancelClickListener(this, handler))
                        .setOnCancelListener(new SslCancelListener(this, handler))
                        .create();
                // The overlay window type lets the dialog appear above other apps like the
                // floating windows themselves.
                sslDialog.getWindow().setType(StandOutWindow.OVERLAY_TYPE);
                sslDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
                // the user could not be asked, so the certificate is not trusted
                handler.cancel();
            }
        } else {
            handler.proceed();
        }
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        // Home pages are not recorded. When the original URL differs from the visited one,
        // ignoring case, the pair is stored as a redirect jump; a failure there is only logged.
        if (!tab.isHomeUrl(tab.webView)) {
            BrowserDb.updateVisitedHistory(null, tab.standOutWindow.getContentResolver(), url, true);

            String oUrl = view.getOriginalUrl();
            if (oUrl != null && !oUrl.equalsIgnoreCase(url)) {
                try {
                    BrowserDb.updateHistoryJumpUrl(null, tab.standOutWindow.getContentResolver(), oUrl, url, true);
                } catch (Exception e) {
                    Logger.log("wintab", "update history jump url failed", e);
                }
            }
        }
    }
}
