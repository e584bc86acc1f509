/*
 * Sets up BrowserActivity, writes a text zoom value through the BrowserSettings singleton, idles
 * the looper, and reads the zoom from the current tab's web view.
 */
package com.sollato.tablet.browser;

import static org.junit.Assert.assertEquals;

import com.sollato.tablet.BrowserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * A setting written through BrowserSettings reaches the browser screen's web view.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserSettingsTest {

    @Test
    public void textZoomWrittenThroughSettingsReachesTheTabsWebView() {
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        BrowserSettings.getInstance().setTextZoom(activity, 20);
        ShadowLooper.idleMainLooper();

        // The value 20 is written but 150 is expected, so the assert fixes the result of the
        // conversion for that input.
        assertEquals(150, activity.getController().getCurrentWebView().getSettings().getTextZoom());
    }
}
