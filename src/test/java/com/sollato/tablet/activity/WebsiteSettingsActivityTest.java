/*
 * Replaces the platform's web storage and geolocation permission singletons with two Robolectric
 * shadows whose objects read and write two static maps. The settings screen therefore lists and
 * clears in-memory data that the tests seed and then inspect. Before each test both maps are
 * emptied and seeded: one site holds storage and two sites hold location answers. The activity is
 * then set up and the looper idled. The tests tap through the site list and a site page, confirm
 * dialogs through their positive button, and check both the texts on screen and what remains in
 * the maps.
 */
package com.sollato.tablet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebStorage;

import com.sollato.tablet.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Website settings as StorageQuotaManager opens it: the sites holding web storage or a location
 * permission, each site's page, and clearing one site or all of them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land", shadows = {WebsiteSettingsActivityTest.Storage.class,
        WebsiteSettingsActivityTest.Locations.class})
public class WebsiteSettingsActivityTest {
    /** The web view's storage of this app, kept in memory: origin to bytes used. */
    static final Map<String, Long> stored = new TreeMap<String, Long>();
    /** The location permissions the user gave: origin to allowed. */
    static final Map<String, Boolean> allowed = new TreeMap<String, Boolean>();

    // getInstance returns a new anonymous object on each call, so all state lives in the static
    // maps and not in the returned object.
    @Implements(WebStorage.class)
    public static class Storage {
        @Implementation
        protected static WebStorage getInstance() {
            return new WebStorage() {
                @Override
                public void getOrigins(ValueCallback<Map> callback) {
                    // Each origin is reported with a quota of 0 and the byte count taken from the
                    // map.
                    Map<String, WebStorage.Origin> origins = new HashMap<String, WebStorage.Origin>();
                    for (Map.Entry<String, Long> e : stored.entrySet()) {
                        origins.put(e.getKey(), new WebStorage.Origin(e.getKey(), 0, e.getValue()) { });
                    }
                    // The callback runs on the caller's thread before getOrigins returns.
                    callback.onReceiveValue(origins);
                }

                @Override public void deleteOrigin(String origin) { stored.remove(origin); }
                @Override public void deleteAllData() { stored.clear(); }
            };
        }
    }

    @Implements(GeolocationPermissions.class)
    public static class Locations {
        @Implementation
        protected static GeolocationPermissions getInstance() {
            return new GeolocationPermissions() {
                @Override
                public void getOrigins(ValueCallback<Set<String>> callback) {
                    // Passes the TreeMap's key set, which is in sorted order, so maps.example
                    // comes before news.example.
                    callback.onReceiveValue(allowed.keySet());
                }

                @Override
                public void getAllowed(String origin, ValueCallback<Boolean> callback) {
                    // An origin missing from the map gets null, not false.
                    callback.onReceiveValue(allowed.get(origin));
                }

                @Override public void clear(String origin) { allowed.remove(origin); }
                @Override public void clearAll() { allowed.clear(); }
            };
        }
    }

    private Activity screen;

    @Before
    public void twoSites() {
        // The maps are static and shared by every test in the class, so they are emptied before
        // seeding.
        stored.clear();
        allowed.clear();
        // 3 × 1024 × 1024 = 3,145,728 bytes, which the first test expects the list to show as "3.0
        // MB stored".
        stored.put("https://news.example", 3L * 1024 * 1024);
        allowed.put("https://maps.example", true);
        // news.example has both storage and a refused location, so its page shows the not-allowed
        // summary. maps.example has only an allowed location.
        allowed.put("https://news.example", false);
        screen = Robolectric.buildActivity(WebsiteSettingsActivity.class).setup().get();
        // Lets work posted during setup run before the tests read the list.
        Ui.idle(100);
    }

    private View root() {
        return screen.getWindow().getDecorView();
    }

    // button1 is the dialog's positive button. The idle afterwards lets the clearing and any
    // refresh of the screen run before the asserts.
    private void confirm() {
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        Ui.idle(100);
    }

    @Test
    public void sitePageClearsItsStoredDataAndBackReturnsToTheSites() {
        List<String> sites = Ui.texts(root());
        assertTrue(sites.indexOf("https://maps.example") < sites.indexOf("https://news.example"));
        assertTrue(sites.contains("3.0 MB stored"));

        Ui.tapText(root(), "https://news.example");
        assertEquals("https://news.example", screen.getTitle().toString());
        assertTrue(Ui.texts(root()).contains(screen.getString(
                R.string.geolocation_settings_page_summary_not_allowed)));
        Ui.tapText(root(), screen.getString(R.string.webstorage_clear_data_title));
        confirm();

        assertFalse(stored.containsKey("https://news.example"));
        // The storage entry disappears while the site page stays open, because the back key below
        // still has a page to leave.
        assertFalse(Ui.texts(root()).contains(screen.getString(R.string.webstorage_clear_data_title)));
        // Only a down event is sent. The test expects it to leave the site page, not finish the
        // activity.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(screen.isFinishing());
        assertTrue(Ui.texts(root()).contains("https://maps.example"));
    }

    @Test
    public void lastPermissionClearedLeavesTheSitePageAndClearAllEmptiesTheList() {
        Ui.tapText(root(), "https://maps.example");
        // The location permission is the last entry maps.example has. Clearing it is expected to
        // close the site page, so the title returns to the settings title.
        Ui.tapText(root(), screen.getString(R.string.geolocation_settings_page_title));
        confirm();

        assertFalse(allowed.containsKey("https://maps.example"));
        assertEquals(screen.getString(R.string.privacy_security_settings), screen.getTitle().toString());
        // Clicks the menu item through the shadow, without opening the options menu.
        Shadows.shadowOf(screen).clickMenuItem(R.id.clear_menu_id);
        confirm();

        // By now the maps hold only news.example's storage and its refused location, and clear all
        // is expected to empty both.
        assertTrue(stored.isEmpty() && allowed.isEmpty());
        assertFalse(Ui.texts(root()).contains("https://news.example"));
    }
}
