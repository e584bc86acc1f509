package com.sollato.tablet.browser;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.URLUtil;

/**
 * What a tab shows of its current page. A new one starts at a URL with no title yet; an https URL
 * starts secure, and later errors or mixed content lower its state.
 */
class TabPageInfo {
    String url;
    String originalUrl;
    String title;
    Bitmap favicon;
    SecurityState securityState;
    SslError sslError;
    boolean privateBrowsing;

    TabPageInfo(Context context, boolean privateBrowsing, String url, Bitmap favicon) {
        this.privateBrowsing = privateBrowsing;
        this.url = url;
        this.originalUrl = url;
        this.favicon = favicon;
        securityState = URLUtil.isHttpsUrl(url) ? SecurityState.SECURITY_STATE_SECURE
                : SecurityState.SECURITY_STATE_NOT_SECURE;
    }
}
