/*
 * BoatWebView that keeps to the public WebView API, so the classic-only hooks do nothing:
 * setJsFlags2 and setForceUserScalable2 are empty, trySelectText reports false and getTitleHeight
 * returns 0. The clients passed to the setters are kept so that getWebViewClient and
 * getWebChromeClient2 can return them.
 */
package com.sollato.tablet.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;

public class BoatWebView19 extends BoatWebView {

    public BoatWebView19(Context context) {
        super(context);
    }

    public BoatWebView19(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BoatWebView19(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BoatWebView19(Context context, boolean privateBrowsing) {
        super(context, null, android.R.attr.webViewStyle, false);
    }

    /**
     * Scroll-change callbacks stop here, and neither superclass implementation runs.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        return super.drawChild(canvas, child, drawingTime);
    }

    public int getTitleHeight() {
        return 0;
    }

    @Override
    public void setJsFlags2(String flags) {
    }

    /**
     * Holds the last client set, or null before the first call; the chrome client below works the
     * same way.
     */
    private WebViewClient customWebViewClient;
    @Override
    public void setWebViewClient(WebViewClient client) {
        customWebViewClient = client;
        super.setWebViewClient(client);
    }

    @Override
    public WebViewClient getWebViewClient() {
        return customWebViewClient;
    }

    private WebChromeClient chromeClient;
    @Override
    public void setWebChromeClient(WebChromeClient client) {
        chromeClient = client;
        super.setWebChromeClient(client);
    }

    @Override
    public WebChromeClient getWebChromeClient2() {
        return chromeClient;
    }

    @Override
    public int getContentWidth2() {
        return super.getContentWidth();
    }

    @Override
    protected boolean trySelectText() {
        return false;
    }

    @Override
    public void setForceUserScalable2(WebSettings settings, boolean enable) {
    }
}
