package com.sollato.tablet.firefoxsync;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.android.vending.billing.TestStore;
import com.sollato.tablet.browser.Browser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import stubserver.SyncServer;

/**
 * Test set-up shared by the sync tests: a paid user, and the sync stand-in server that the app's
 * sync settings point at.
 */
final class SyncTestSupport {
    private SyncTestSupport() {
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the server and points the sign-in (account.authurl) and pairing (setup.url) at it. */
    static SyncServer startServer() throws Exception {
        TestStore.setOwnedSkus("firefox_sync");
        SyncServer server = new SyncServer("someone@example.com", "secret pw");
        String base = server.start();
        initSettings();
        SyncPreferences.getInstance().setAuthUrl(base);
        app().getSharedPreferences("firefoxsync.preferences", Context.MODE_PRIVATE).edit()
                .putString("setup.url", base + "setup/").commit();
        return server;
    }

    /** The settings singleton outlives a test's application; each test starts with its own. */
    static void initSettings() throws Exception {
        Field instance = SyncPreferences.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        SyncPreferences.init(app());
    }

    /**
     * Has the store stand-in answer with these items and lets the app read them, as an activity
     * of the app does when it starts.
     */
    static void loadPurchases(String... skus) throws Exception {
        TestStore.setOwnedSkus(skus);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Browser.initIab(activity);
        waitFor("purchases", () -> Browser.isProductOwned(Browser.firefoxProduct)
                == (skus.length > 0));
        Browser.releaseIab(activity);
    }

    /** Runs the main looper, 200 ms of its clock a round, until the condition holds (60 s). */
    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 600; i++) {
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            if (condition.call()) {
                return;
            }
            Thread.sleep(100);
        }
        assertTrue("timed out waiting for " + what, condition.call());
    }
}
