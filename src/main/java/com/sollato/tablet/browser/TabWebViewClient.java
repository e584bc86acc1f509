/*
 * Per-tab WebViewClient that turns page events into tab state changes and, only while the tab is
 * active, into calls on the tab controller. Background tabs get fixed answers: form resubmission
 * is refused, SSL errors are cancelled, HTTP auth without stored credentials is cancelled, and key
 * events go untouched. The form-resubmission and SSL prompts are AlertDialogs whose buttons are
 * the separate listener classes, which read resendMessage and cancelMessage from this object.
 */
package com.sollato.tablet.browser;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollato.tablet.R;
import com.sollato.tablet.util.Logger;

class TabWebViewClient extends WebViewClient {
    final Tab tab;
    /**
     * Pending form-resubmission messages, set together in onFormResubmission and cleared together
     * by its dialog listeners; a non-null resendMessage means a dialog is already open.
     * resendMessage holds the WebView's don't-resend message and cancelMessage holds its resend
     * message.
     */
    Message resendMessage;
    Message cancelMessage;

    TabWebViewClient(Tab tab0)
    {
        tab = tab0;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon)
    {
        com.sollato.tablet.util.Logger.debug("Tab", "onPageStarted view = " + view + " url = " + url);
        tab.setLoading(true);
        tab.setProgress(10);
        tab.resetPageInfo(url, favicon, Boolean.valueOf(tab.privateBrowsing));
        CookieSyncManager.getInstance().resetSync();
        if( !tab.tabController.isNetworkAvailable() )
            view.setNetworkAvailable(false);
        if (tab.active) {
            tab.tabController.onPageStarted(tab, view, url, favicon);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url)
    {
        com.sollato.tablet.util.Logger.debug("Tab", "onPageFinished view = " + view + " url = " + url
                + " mInPageLoad = " + tab.loading);
        tab.setLoading(false);
        tab.updatePageInfo(view);
        if (tab.active) tab.tabController.onPageFinished(tab);
        // Home URLs switch the tab to its home view; any other page takes the tab out of home mode
        // if it was in it.
        if (HomeManager.isHomeUrl(tab.getCurrentUrl())) {
            tab.switchToHome();
        }else if(tab.isInHome()){
            tab.switchToWebView();
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        com.sollato.tablet.util.Logger.debug("Tab", "shouldOverrideUrlLoading view = " + view + " url = " + url
                + " mInForeground = " + tab.active);
        // Returning true cancels the load, so a blocked activity stops every navigation;
        // background tabs return false and let the WebView load the URL itself.
        if(tab.activity.isUrlLoadingBlocked()) {
            return true;
        }

        if (tab.active) {
            return tab.tabController.shouldOverrideUrl(view, url);
        } else {
            return false;
        }
    }

    @Override
    public void onLoadResource(WebView view, String url)
    {
        // Only downgrades a page that is currently secure: any subresource that is not https,
        // data: or about: marks it mixed, for example an http image on an https page.
        if (!TextUtils.isEmpty(url)
                && tab.pageInfo.securityState == SecurityState.SECURITY_STATE_SECURE) {
            if (!URLUtil.isHttpsUrl(url)
                    && !URLUtil.isDataUrl(url)
                    && !URLUtil.isAboutUrl(url)) {
                tab.pageInfo.securityState = SecurityState.SECURITY_STATE_MIXED;
            }
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
    {
        // Error code -14 on a home URL reloads that URL through the controller instead of
        // recording an error.
        if(-14 == errorCode && HomeManager.isHomeUrl(failingUrl)){
            tab.tabController.loadUrl(tab, failingUrl);
        } else {
            // Host lookup, connect, bad URL, unsupported scheme and file errors are not queued on
            // the tab, but every other code is; every error outside the -14 home case is logged.
            if (errorCode != WebViewClient.ERROR_HOST_LOOKUP
                    && errorCode != WebViewClient.ERROR_CONNECT
                    && errorCode != WebViewClient.ERROR_BAD_URL
                    && errorCode != WebViewClient.ERROR_UNSUPPORTED_SCHEME
                    && errorCode != WebViewClient.ERROR_FILE)
                tab.addError(errorCode, description);
            Logger.info("Tab", "onReceivedError " + errorCode + " " + failingUrl
                    + " " + description);
        }
    }

    @Override
    public void onFormResubmission(WebView view, Message dontResend, Message resend)
    {
        try {
            // Background tabs refuse resubmission at once, without a dialog.
            if (!tab.active) {
                dontResend.sendToTarget();
                return;
            }

            // Only one dialog at a time: a second request while one is pending is refused.
            if (resendMessage != null) {
                Logger.warn("Tab",
                        "onFormResubmission should not be called again while dialog is still up");
                dontResend.sendToTarget();
                return;
            }
        } catch (Exception e) {

        }

        // Stored so the listeners can answer later. Positive sends cancelMessage to resend the
        // form, negative and back-cancel send resendMessage to refuse, and each listener clears
        // both fields.
        resendMessage = dontResend;
        cancelMessage = resend;
            new AlertDialog.Builder(tab.activity)
                    .setTitle(2131230857)
                    .setMessage(2131230805)
                    .setPositiveButton(2131230733, new FormResubmitPositiveListener(this))
                    .setNegativeButton(2131230732, new FormResubmitNegativeListener(this))
                    .setOnCancelListener(new FormResubmitCancelListener(this)).show();

    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload)
    {
        // Private tabs and about: URLs leave history untouched; the prefix check ignores case, so
        // ABOUT:blank is skipped too.
        if (!tab.privateBrowsing && !url.regionMatches(true, 0, "about:", 0, 6)) {
            tab.tabController.onTabChanged(tab, true);
            BrowserDb.updateVisitedHistory(tab, tab.activity.getContentResolver(), url, true);
            String originalUrl = view.getOriginalUrl();
            Logger.debug("Tab", "doUpdateVisitedHistory originalUrl = " + originalUrl);
            Logger.debug("Tab", "doUpdateVisitedHistory url = " + url);

            // A different original URL, as after a redirect, is stored as a jump to the final URL.
            // A failure there is only logged, so the visit already written stays.
            if (null != originalUrl && !originalUrl.equalsIgnoreCase(url)) {
                try {
                    BrowserDb.updateHistoryJumpUrl(tab, tab.activity.getContentResolver(), originalUrl, url, true);
                } catch (Exception e) {
                    Logger.error("Tab", "update history jump url failed", e);
                }
            }
        }
    }

    @Override
    public void onReceivedSslError(final WebView view, final SslErrorHandler handler,
            final SslError error)
    {
        // Background tabs cannot show a prompt, so the certificate is refused and the tab is
        // marked not secure.
        if (!tab.active) {
            handler.cancel();
            tab.setSecurityState(SecurityState.SECURITY_STATE_NOT_SECURE);
            return;
        }

        // With warnings disabled, every SSL error is accepted silently. Otherwise one warning row
        // is added for each flag the error carries, so an expired certificate for the wrong host
        // shows two rows.
        if( BrowserSettings.getInstance().isShowSecurityWarnings() ){
            final LayoutInflater factory = LayoutInflater.from(tab.activity);
            final View sslDialog = factory.inflate(
                    2130903155, null);
            final LinearLayout placeholder = (LinearLayout)sslDialog
                    .findViewById(R.id.placeholder);
            if (error.hasError(SslError.SSL_UNTRUSTED)) {
                LinearLayout ll = (LinearLayout)factory.inflate(2130903154, null);
                ((TextView) ll.findViewById(R.id.warning)).setText(2131230742);
                placeholder.addView(ll);
            }
            if (error.hasError(SslError.SSL_IDMISMATCH)) {
                LinearLayout ll = (LinearLayout)factory.inflate(2130903154, null);
                ((TextView) ll.findViewById(R.id.warning)).setText(2131230743);
                placeholder.addView(ll);
            }
            if (error.hasError(SslError.SSL_EXPIRED)) {
                LinearLayout ll = (LinearLayout)factory.inflate(2130903154, null);
                ((TextView) ll.findViewById(R.id.warning)).setText(2131230744);
                placeholder.addView(ll);
            }
            if (error.hasError(SslError.SSL_NOTYETVALID)) {
                LinearLayout ll = (LinearLayout)factory.inflate(2130903154, null);
                ((TextView) ll.findViewById(R.id.warning)).setText(2131230745);
                placeholder.addView(ll);
            }

            // Positive proceeds, neutral hands the decision to the controller, negative cancels,
            // and backing out cancels and returns the tab home.
            new AlertDialog.Builder(tab.activity).setTitle(2131230740)
                    .setIcon(android.R.drawable.ic_dialog_alert).setView(sslDialog)
                    .setPositiveButton(2131230739, new SslErrorProceedListener(this, handler, view, error))
                    .setNeutralButton(2131230741, new SslErrorNeutralListener(this, view, handler, error))
                    .setNegativeButton(2131230732, new SslErrorNegativeListener(this, handler))
                    .setOnCancelListener(new SslErrorCancelListener(this, handler)).show();
        }else{
            handler.proceed();
        }

    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler,
            String host, String realm)
    {
        String username = null;
        String password = null;

        boolean reuseHttpAuthUsernamePassword
            = handler.useHttpAuthUsernamePassword();

        // Stored credentials are used only when the handler allows reuse and the WebView returns
        // exactly a username and password pair.
        if (reuseHttpAuthUsernamePassword && view != null) {
            String[] credentials = view.getHttpAuthUsernamePassword(host, realm);
            if (credentials != null && credentials.length == 2) {
                username = credentials[0];
                password = credentials[1];
            }
        }

        if (username != null && password != null) {
            handler.proceed(username, password);
        } else {
            // Without usable stored credentials, an active tab asks the controller to prompt, and
            // a background tab cancels the request.
            if (tab.active) {
                tab.tabController.onReceivedHttpAuthRequest(handler, host, realm, null, null, null, 0);
            } else {
                handler.cancel();
            }
        }
    }

    @Override
    public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event)
    {
        // Background tabs never claim key events, so the WebView handles them.
        if (!tab.active) return false;
        return tab.tabController.shouldOverrideKeyEvent(view, event);
    }

    @Override
    public void onUnhandledKeyEvent(WebView view, KeyEvent event)
    {
        // Keys the page did not consume are replayed to the activity as down or up events, unless
        // the tab is in the background or the activity blocks input.
        if (!tab.active) return;
        if(!tab.activity.isInputBlocked()) {
            if (event.isDown()) {
                tab.activity.onKeyDown(event.getKeyCode(), event);
            } else {
                tab.activity.onKeyUp(event.getKeyCode(), event);
            }
        }
    }
}
