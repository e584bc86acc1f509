/*
 * Shows bundled HTML help pages in a full-screen WebView. onCreate builds the WebView, turns on
 * pinch zoom while hiding the on-screen zoom buttons, and attaches HelpWebViewClient. It then
 * picks the index page, or the fxsync page when the launching intent carries load_fxsync set to
 * true, and posts the load to run 200 ms later.
 */
package com.sollato.tablet.cloudcenter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.sollato.tablet.activity.BaseBrowserActivity;
import com.sollato.tablet.util.BrowserUtils;

import java.lang.reflect.Field;

public class CloudCenterHelpActivity extends BaseBrowserActivity {

    WebView webView;
    /**
     * Created with the activity on the main thread, so runnables posted here run on the main
     * looper, where WebView calls belong.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        webView = new WebView(this);
        webView.setScrollbarFadingEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        WebSettings ws = webView.getSettings();
        if (BrowserUtils.isSdkAtLeast14()) {
            ws.setEnableSmoothTransition(true);
            ws.setBuiltInZoomControls(true);
            ws.setDisplayZoomControls(false);
        } else {
            // Enable zooming but hide the on-screen zoom buttons through the hidden settings field
            try {
                Field field = WebSettings.class.getDeclaredField("mBuiltInZoomControls");
                field.setAccessible(true);
                // The setter writes the same setting, so zoom is switched on through it first and
                // the field is forced to false afterwards; the reverse order would let the setter
                // undo the hidden-buttons value.
                ws.setBuiltInZoomControls(true);
                field.set(ws, false);
            } catch (Throwable e) {
                // Any reflection failure falls back to ordinary zoom with the buttons shown.
                ws.setBuiltInZoomControls(true);
                e.printStackTrace();
            }
        }

        setContentView(webView);
        webView.setWebViewClient(new HelpWebViewClient(this));
        String url ="file:///android_asset/cloudcenter_help/index.html";
        Intent intent = getIntent();
        if (intent != null) {
            boolean b = intent.getBooleanExtra("load_fxsync", false);
            if (b)
                url ="file:///android_asset/cloudcenter_help/fxsync.html";
        }

        handler.postDelayed(new LoadUrlRunnable(this, url), 200);
    }
}
