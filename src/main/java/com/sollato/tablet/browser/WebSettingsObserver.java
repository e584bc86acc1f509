/*
 * Copies a BrowserSettings snapshot onto one WebView's WebSettings each time the settings object
 * notifies its observers. Most values come from the notifying instance, but font sizes, fallback
 * text size and default zoom come from static BrowserSettings fields. Some steps depend on the
 * platform level: plugin state goes through reflection, and page cache, text zoom and forced user
 * scaling are gated by SDK checks.
 */
package com.sollato.tablet.browser;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.webkit.WebSettings;

import com.sollato.tablet.BrowserActivity;
import com.sollato.tablet.util.BrowserUtils;
import com.sollato.tablet.view.BoatWebView;

import java.lang.reflect.Method;
import java.util.Observable;
import java.util.Observer;

class WebSettingsObserver implements Observer{
    private WebSettings webSettings;
    private BoatWebView webView;
    WebSettingsObserver(WebSettings webSettings, BoatWebView webView) {
        this.webSettings = webSettings;
        this.webView = webView;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void update(Observable settings, Object data) {
        // The Observable must be a BrowserSettings; any other type throws ClassCastException.
        BrowserSettings s = (BrowserSettings)settings;
        WebSettings ws = webSettings;
        ws.setLayoutAlgorithm(s.layoutAlgorithm);

        // 0 uses the system's default UA, 1 a desktop UA
        switch (s.userAgent){
        case 0:
            ws.setUserAgentString(null);
            break;
        case 1:
            ws.setUserAgentString("Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/534.24 (KHTML, like Gecko) Chrome/11.0.696.34 Safari/534.24");
            break;
        }

        ws.setUseWideViewPort(s.useWideViewPort);
        ws.setJavaScriptEnabled(s.javascriptEnabled);
        try{
            // PluginState is looked up by reflection; its constants are ON, ON_DEMAND, OFF
            Class pluginState = Class.forName("android.webkit.WebSettings$PluginState");
            Object[] objects = pluginState.getEnumConstants();
            Method method = ws.getClass().getMethod("setPluginState",pluginState);
            // An unknown state string sets nothing; a null one throws inside the try and is
            // swallowed, as is a missing PluginState class, so the rest of update still runs.
            if(s.pluginsState.equals("ON_DEMAND")){
                method.invoke(ws, objects[1]);
            }
            else if(s.pluginsState.equals("OFF")){
                method.invoke(ws, objects[2]);
            }
            else if(s.pluginsState.equals("ON")){
                method.invoke(ws, objects[0]);
            }
        }catch(Exception e){

        }
        ws.setJavaScriptCanOpenWindowsAutomatically(s.blockPopups);
        ws.setDefaultTextEncodingName(s.defaultTextEncoding);


        // These four values are shared statics, so every observer applies the same font sizes.
        ws.setMinimumFontSize(BrowserSettings.defaultCacheSizeA);
        ws.setMinimumLogicalFontSize(BrowserSettings.defaultCacheSizeB);
        ws.setDefaultFontSize(BrowserSettings.memoryClassHigh);
        ws.setDefaultFixedFontSize(BrowserSettings.memoryClassLow);
        ws.setNavDump(s.navDump);
        // From API 14 text zoom is a percentage from progressToZoom; earlier levels fall back to
        // the static textSize.
        if (BrowserUtils.isSdkAtLeast14()) {
            ws.setTextZoom(s.progressToZoom(s.textZoom));
        } else {
            ws.setTextSize(BrowserSettings.textSize);
        }
        ws.setDefaultZoom(BrowserSettings.zoomDensity);
        ws.setLightTouchEnabled(s.lightTouchEnabled);

        ws.setLoadWithOverviewMode(s.loadPage);

        // WebView inside Browser doesn't want initial focus to be set.
        ws.setNeedInitialFocus(false);
        // Browser supports multiple windows
        ws.setSupportMultipleWindows(true);
        ws.setAppCacheEnabled(s.appCacheEnabled);


        ws.setDatabaseEnabled(s.databaseEnabled);
        ws.setDomStorageEnabled(s.domStorageEnabled);
        // set other HTML5 configs
        if (BrowserUtils.isSdkAbove7()) {
            // Page cache capacity follows the tab limit.
            webView.setPageCacheCapacity2(ws, s.getTabLimit());
        }
        webView.setWorkersEnabled2(ws, s.workersEnabled);
        ws.setGeolocationEnabled(s.geolocationEnabled);
        ws.setAppCacheMaxSize(s.appCacheMaxSize);
        ws.setAppCachePath(s.appCachePath);
        ws.setDatabasePath(s.databasePath);
        ws.setGeolocationDatabasePath(s.geolocationDatabasePath);

        // Without a controller and activity the image-loading setting is left as it was.
        if (s.controller != null && s.controller.getActivity() != null) {
            ws.setLoadsImagesAutomatically(s.shouldLoadImages((BrowserActivity) s.controller.getActivity()));
        }
        // Covers API 14 through 18 inclusive.
        if (Build.VERSION_CODES.ICE_CREAM_SANDWICH <= Build.VERSION.SDK_INT && Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            webView.setForceUserScalable2(ws, s.forceUserScalable);
        }

    }
}
