/*
 * Checks that the help screen loads a page bundled in the app's assets into its WebView, loads the
 * sync page instead when the load_fxsync extra is true, and finishes when its WebViewClient is
 * handed the back link. Every activity here is built through open, which sets it up and then runs
 * the main looper before the test reads the WebView.
 */
package com.sollato.tablet.cloudcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CloudCenterHelpActivityTest {

    private CloudCenterHelpActivity open(Intent intent) {
        CloudCenterHelpActivity help = Robolectric.buildActivity(CloudCenterHelpActivity.class,
                intent).setup().get();
        // Runs anything the activity posted with a delay of up to 300 ms, so the page load has
        // been requested before the last loaded URL is read.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        return help;
    }

    @Test
    public void showsTheBundledIndexOrSyncPageAndItsBackLinkCloses() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CloudCenterHelpActivity.class);
        CloudCenterHelpActivity help = open(intent);
        String url = shadowOf(help.webView).getLastLoadedUrl();
        assertEquals("file:///android_asset/cloudcenter_help/index.html", url);
        RuntimeEnvironment.getApplication().getAssets().open(url.substring(22)).close();

        // Copying the intent leaves the first one without the extra, and a second activity is
        // built so each page choice is seen on its own WebView.
        CloudCenterHelpActivity sync = open(new Intent(intent).putExtra("load_fxsync", true));
        assertEquals("file:///android_asset/cloudcenter_help/fxsync.html",
                shadowOf(sync.webView).getLastLoadedUrl());

        // True means the client handled the back link itself and did not pass it to the WebView;
        // that handling is what finishes the activity.
        assertTrue(shadowOf(help.webView).getWebViewClient()
                .shouldOverrideUrlLoading(help.webView, "boat://cloudcenter.help/back"));
        assertTrue(help.isFinishing());
    }
}
