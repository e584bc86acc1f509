/*
 * Shows the gesture help page in a full-screen WebView with built-in zoom enabled. On API 11 and
 * later the public settings turn on built-in zoom with the on-screen zoom controls off. Older
 * releases set the private WebSettings field mBuiltInZoomControls through reflection after
 * enabling built-in zoom, and fall back to plain built-in zoom if reflection throws. The page
 * itself is loaded by GestureHelpLoader, posted 200 ms after creation, and
 * GestureHelpWebViewClient can end the screen through closeHelp.
 */
package com.sollato.tablet.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.sollato.tablet.util.BrowserUtils;

import java.lang.reflect.Field;

public class GestureHelpActivity extends BaseBrowserActivity {
    
    WebView helpView;
    
    private Handler  handler = new Handler();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        helpView = new WebView(this);
        helpView.setScrollbarFadingEnabled(true);
        helpView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        WebSettings settings = helpView.getSettings();
        if (BrowserUtils.isSdkAtLeast11()) {
            settings.setEnableSmoothTransition(true);
            settings.setBuiltInZoomControls(true);
            settings.setDisplayZoomControls(false);
        } else {
            try {
                // setBuiltInZoomControls(true) runs first and the field is forced to false
                // afterwards, so the public setter cannot overwrite the reflected value.
                Field declaredField = WebSettings.class.getDeclaredField("mBuiltInZoomControls");
                declaredField.setAccessible(true);
                settings.setBuiltInZoomControls(true);
                declaredField.set(settings, false);
            } catch (Throwable e) {
                settings.setBuiltInZoomControls(true);
                e.printStackTrace();
            }
        }
                
        setContentView(helpView);
        helpView.setWebViewClient(new GestureHelpWebViewClient(this));

        // The load is posted on the main-thread handler instead of run inline, so it happens after
        // setContentView and the client are in place.
        handler.postDelayed(new GestureHelpLoader(this), 200);

    }
    
    final void closeHelp() {
        finish();
    }
}
