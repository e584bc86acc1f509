/*
 * Starts a local server that serves a temporary JSON file, points the ad_config_url preference at
 * it and launches BrowserActivity. It then waits in real time for the fetch and the store's reply
 * while idling the main looper. Results are read from the server's recorded queries, a saved
 * preferences file, the fetcher's parsed config, views in the activity, and messages in the
 * Robolectric log under the stats and intermgr tags. Static fields are reset by reflection before
 * each test. After each test the activity is destroyed, the server stopped and the owned SKUs
 * cleared.
 */
package com.sollato.tablet.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.TestStore;
import com.sollato.tablet.BrowserActivity;
import com.sollato.tablet.R;
import com.sollato.tablet.activity.ComboActivity;
import com.sollato.tablet.browser.Browser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubserver.AdConfigServer;

/**
 * The app's ad configuration as the main screen fetches it from its config endpoint (a local
 * server that the ad_config_url setting points at), and what it does with it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class AdConfigTest {
    /**
     * The served config holds the text ad's colour, text and link, and an extra named aid of type
     * ANDROIDID. It also holds two creative images and an onlineconfigure list; the first test
     * expects the list saved as home_banner=1 and read back as ad_type 3.
     */
    private static final String CONFIG = "{\"color\":\"#336699\",\"content\":\"Sail further\","
            + "\"url\":\"http://ads.example/go\",\"extra\":[{\"name\":\"aid\",\"type\":\"ANDROIDID\"}],"
            + "\"creative\":\"http://ads.example/p.png\","
            + "\"creative_land\":\"http://ads.example/l.png\","
            + "\"onlineconfigure\":[{\"home_banner\":\"1\"},{\"bookmark_banner\":\"1\"},"
            + "{\"ad_type\":\"3\"}]}";

    private final Context app = RuntimeEnvironment.getApplication();
    private AdConfigServer server;
    private File config;
    /**
     * Set only by start. The After method calls methods on controller and server without null
     * checks, so every test must call start.
     */
    private ActivityController<BrowserActivity> controller;
    private BrowserActivity activity;

    /** The fetcher, the settings and the store are process-wide; each test starts without them. */
    @Before
    public void freshFetcherSettingsAndStore() throws Exception {
        com.sollato.tablet.BrowserActivityTest.freshSettings(app);
        // Fields are reset by name, so renaming any of these fields makes ReflectionHelpers throw
        // here.
        ReflectionHelpers.setStaticField(BoatConfigFetcher.class, "instance", null);
        ReflectionHelpers.setStaticField(Browser.class, "iabHelper", null);
        // The user count goes back to 0 and the owned set is emptied, so products owned in earlier
        // tests do not count here.
        ReflectionHelpers.setStaticField(Browser.class, "iabUsers", 0);
        ((Set<?>) ReflectionHelpers.getStaticField(Browser.class, "ownedProducts")).clear();
    }

    @After
    public void closeTheAppStopTheServerAndUnpayTheStore() {
        controller.pause().stop().destroy();
        server.stop();
        TestStore.setOwnedSkus();
    }

    @Test
    public void fetchedConfigIsSavedShowsTheTextAdAndPreloadsAnExitAdThatTheExitAsksFor()
            throws Exception {
        start(CONFIG);
        TextView textAd = activity.findViewById(R.id.ad_view);
        // eventually gives up without failing, so a config that never arrives shows up as the
        // assert failures below and not as a timeout.
        eventually(() -> textAd.getVisibility() == View.VISIBLE);

        assertEquals("Sail further", textAd.getText().toString());
        // The query string of the first recorded request. pro=0 is expected because nothing is
        // owned yet.
        String query = server.queries().get(0);
        assertTrue(query, query.startsWith("package=com.sollato.tablet&timezone="));
        assertTrue(query, query.contains("&pro=0&"));
        SharedPreferences saved = app.getSharedPreferences("onlineconfigure.preferences",
                Context.MODE_PRIVATE);
        assertEquals("1", saved.getString("home_banner", null));
        // The third onlineconfigure entry holds the string "3", which is read back as the int 3.
        assertEquals(3, BoatConfigFetcher.getInstance().getOnlineConfig().getInt("ad_type", 0));
        assertTrue(logged("stats", "event adv3_admob_request"));
        // The saved home_banner=1 put a banner on the home view.
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.ad_view_container)).getChildCount());

        // Back twice from the home page leaves the browser; the exit interstitial is asked for.
        back();
        back();
        assertTrue(activity.isFinishing());
        assertTrue(logged("intermgr", "show exit interstitial ads"));
    }

    @Test
    public void withRemoveAdsOwnedNoNetworkAdLoadsButTheOwnTextAdOpensItsLink() throws Exception {
        TestStore.setOwnedSkus("remove_ads");
        // The device id that the config's aid extra asks for. The last assert expects it appended
        // as ?aid=a1b2.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        // No config yet: the first fetch fails and is tried again 10 s later, by when the store
        // has told what is owned.
        start(null);
        // Requiring exactly one query means the retry has not run yet when the file is written
        // below. Each round of eventually moves the looper clock 500 ms, so the 10 s retry needs
        // about 20 rounds.
        eventually(() -> Browser.isProductOwned(Browser.removeAdsProduct)
                && server.queries().size() == 1);
        Files.write(config.toPath(), CONFIG.getBytes("UTF-8"));
        eventually(() -> logged("stats", "adv3_boatconfig"));

        // The failed first fetch and the retry.
        assertEquals(2, server.queries().size());
        assertTrue(logged("stats", "event adv3_boatconfig_request_success"));
        // With remove_ads owned, no network ad request is logged and the banner container stays
        // empty, even though the saved home_banner is 1.
        assertFalse(logged("stats", "event adv3_admob_request"));
        ViewGroup banner = activity.findViewById(R.id.ad_view_container);
        assertEquals(0, banner.getChildCount());

        // A tap on the text ad opens its link, with the device id it asks for, and hides it.
        TextView textAd = activity.findViewById(R.id.ad_view);
        textAd.performClick();
        idle();
        // The link with the aid extra filled from the device id, checked on the current tab's web
        // view.
        assertEquals("http://ads.example/go?aid=a1b2", shadowOf(
                activity.getController().getCurrentWebView()).getLastLoadedUrl());
        assertEquals(View.GONE, textAd.getVisibility());
    }

    @Test
    public void bookmarkScreenOpenedFromTheMainScreenShowsTheConfiguredBanner() throws Exception {
        start(CONFIG);
        eventually(() -> logged("stats", "adv3_boatconfig"));

        ComboActivity combo = openBookmarks();
        assertEquals(1, ((ViewGroup) combo.findViewById(R.id.ad_container)).getChildCount());
        // Without the other network's app installed, its bookmark ad request is not logged, and
        // the banner from the config fills the container instead.
        assertFalse(logged("stats", "fb_bookmark_request"));
    }

    @Test
    public void withFacebookInstalledExitAndNativeAdsComeFromItsNetworkInsteadOfBanners()
            throws Exception {
        // Installing a package with this name is expected to move the exit and native ads to that
        // network, as the logged request events show.
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(app.getPackageManager()).installPackage(facebook);
        start(CONFIG);
        eventually(() -> logged("stats", "adv3_boatconfig"));
        assertTrue(logged("stats", "event fb_inter_request"));

        ComboActivity combo = openBookmarks();
        assertTrue(logged("stats", "event fb_bookmark_request"));
        assertFalse(logged("stats", "event fb_history_request"));
        // The history page's ad is asked for 5 s after the bookmark page's.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertTrue(logged("stats", "event fb_history_request"));
        // No banner is added to the bookmark screen in this case.
        assertEquals(0, ((ViewGroup) combo.findViewById(R.id.ad_container)).getChildCount());
    }

    // ------------------------------------------------------------------ helpers

    /** The bookmarks screen, started as the main screen starts it. */
    private ComboActivity openBookmarks() {
        activity.getController().showBookmarks(false);
        // Robolectric records started activities without launching them, so the intent is taken
        // from the shadow and the screen is built by hand.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        ComboActivity combo = Robolectric.buildActivity(ComboActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return combo;
    }

    private void start(String json) throws Exception {
        // A new temporary file on each call. deleteOnExit removes any file still left when the JVM
        // exits.
        config = File.createTempFile("adconfig", ".json");
        config.deleteOnExit();
        if (json == null) {
            config.delete();
        } else {
            Files.write(config.toPath(), json.getBytes("UTF-8"));
        }
        server = new AdConfigServer(config);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // commit writes synchronously, so the activity reads the server URL when it is created.
        prefs.edit().putString("ad_config_url", server.url())
                .putBoolean("show_web_suggestion", false).commit();
        // A saved config from an earlier fetch asks for the home banner from the start.
        app.getSharedPreferences("onlineconfigure.preferences", Context.MODE_PRIVATE).edit()
                .putString("home_banner", "1").commit();
        controller = Robolectric.buildActivity(BrowserActivity.class,
                new Intent(Intent.ACTION_MAIN).setClass(app, BrowserActivity.class)).setup();
        activity = controller.get();
        idle();
    }

    private void back() {
        // Down and up are both dispatched, then the looper is idled so work posted by the key
        // handling runs.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
    }

    private static boolean logged(String tag, String text) {
        // Matches a substring inside each message for the tag. For example, "adv3_boatconfig" also
        // matches a message containing adv3_boatconfig_request_success.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** Real time for the fetch's thread and the store's answer, until the condition holds. */
    private static void eventually(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds, each a 50 ms sleep plus an idle, so about 10 s of real time and 100
        // s of looper time. It returns without failing if the condition never holds.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
    }

    private static void idle() {
        // Runs tasks that are due now, then advances the looper clock by 500 ms so short delayed
        // tasks run too.
        ShadowLooper.idleMainLooper();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }
}
