/*
 * Sets up BaseBrowserActivity, polls until the billing helper kept by Browser has finished setup
 * and is idle, then reads which products Browser reports as owned. The owned SKUs are set on
 * TestStore before the activity starts. After each test the screen is destroyed and the SKUs are
 * reset.
 */
package com.sollato.tablet.browser;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.vending.billing.TestStore;
import com.sollato.tablet.activity.BaseBrowserActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The store's answer, asked by every screen's base, decides what is owned: an unpaid store keeps
 * paid products locked.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserTest {
    private ActivityController<BaseBrowserActivity> screen;

    @After
    public void closeTheScreenAndUnpayTheStore() {
        // The null check covers a test that fails before it builds the screen.
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        TestStore.setOwnedSkus();
    }

    @Test
    public void unpaidStoreKeepsPaidProductsLockedEvenAfterABuyAttempt() throws Exception {
        screen = Robolectric.buildActivity(BaseBrowserActivity.class).setup();
        waitForStore();
        assertTrue(Browser.iabReady);
        assertFalse(Browser.isProductOwned(Browser.premiumProduct));
        assertFalse(Browser.isProductOwned(Browser.firefoxProduct));

        // A buy request to a store that owns nothing leaves the product locked once the store has
        // answered.
        Browser.purchaseProduct(screen.get(), Browser.premiumProduct);
        waitForStore();

        assertFalse(Browser.isProductOwned(Browser.premiumProduct));
    }

    @Test
    public void paidProLicenceFromTheStoreUnlocksItsFeaturesButNotTheClipper() throws Exception {
        // The single "pro" SKU is expected to unlock the premium and folder products but not the
        // clipper product.
        TestStore.setOwnedSkus("pro");
        screen = Robolectric.buildActivity(BaseBrowserActivity.class).setup();
        waitForStore();

        assertTrue(Browser.isProductOwned(Browser.premiumProduct));
        assertTrue(Browser.isProductOwned(Browser.folderProduct));
        assertFalse(Browser.isProductOwned(Browser.enclipperProduct));
    }

    /** The store answers on a worker thread and reports back on the main looper. */
    private static void waitForStore() throws InterruptedException {
        // Up to 100 rounds of 20 ms, about two seconds. If the helper is not ready in time, the
        // method returns without failing.
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            if (Browser.iabHelper != null && Browser.iabHelper.isSetupDone()
                    && !Browser.iabHelper.isBusy()) {
                // Once the helper reports ready, one more sleep and idle let work posted just
                // before that point run.
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
                return;
            }
            Thread.sleep(20);
        }
    }
}
