/*
 * Opens the shop with an iab_index extra, waits for the billing helper kept in a static field of
 * Browser to finish setup and any pending request, then taps texts in the dialog. Each test then
 * checks whether the screen finishes, whether a product counts as owned, or which toast appears.
 * The After method destroys the last activity built and calls TestStore.setOwnedSkus with no SKUs,
 * so one test's owned products do not carry into the next.
 */
package com.sollato.tablet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.android.vending.billing.TestStore;
import com.sollato.tablet.R;
import com.sollato.tablet.browser.Browser;
import com.sollato.tablet.error.IabHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The store dialog as the floating windows open it (ShopActivity with iab_index), answered by the
 * store stand-in: unpaid unless a test says otherwise.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class ShopActivityTest {
    /**
     * Set by open. The After method tears down only the controller that open built last, so a test
     * that opens twice must destroy the first one itself.
     */
    private ActivityController<ShopActivity> shop;

    @After
    public void closeTheShopAndUnpayTheStore() {
        shop.pause().stop().destroy();
        TestStore.setOwnedSkus();
    }

    /** Opens the shop and waits until the store has said what is owned. */
    private ShopActivity open(int iabIndex) throws InterruptedException {
        // setup() takes the activity through create, start and resume before the loop starts
        // polling.
        shop = Robolectric.buildActivity(ShopActivity.class,
                new Intent().putExtra("iab_index", iabIndex)).setup();
        // Polls up to 100 rounds of 20 ms, about two seconds of real time. If the helper is still
        // not ready, the loop returns anyway and the failure shows up in the test's asserts.
        // Idling each round lets work posted to the main thread run before the check.
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            // Read again every round after idling. If the field is still null, the call on the
            // next line throws a NullPointerException.
            IabHelper store = ReflectionHelpers.getStaticField(Browser.class, "iabHelper");
            if (store.isSetupDone() && !store.isBusy()) {
                break;
            }
            Thread.sleep(20);
        }
        return shop.get();
    }

    @Test
    public void refusedPurchaseClosesTheShopAndLeavesTheProductLocked() throws Exception {
        ShopActivity screen = open(2);
        assertTrue(Ui.texts(Ui.dialog()).contains(screen.getString(R.string.buy_firefox)));
        Ui.tapText(Ui.dialog(), screen.getString(R.string.buy));

        // Nothing is owned, so tapping buy ends the activity and the product checked next stays
        // locked.
        assertTrue(screen.isFinishing());
        assertFalse(Browser.isProductOwned(Browser.firefoxProduct));
    }

    @Test
    public void cancelClosesTheShop() throws Exception {
        ShopActivity screen = open(0);
        Ui.tapText(Ui.dialog(), screen.getString(android.R.string.cancel));

        assertTrue(screen.isFinishing());
    }

    @Test
    public void featureOfAnOwnedProLicenceShowsAsPurchasedAndIsNotBoughtAgain() throws Exception {
        TestStore.setOwnedSkus("pro");
        // The first answer of the store changes what is owned, which closes the shop.
        assertTrue(open(1).isFinishing());
        // Destroyed here because the second open overwrites the field, and the After method then
        // reaches only the second controller.
        shop.pause().stop().destroy();

        ShopActivity screen = open(1);
        assertTrue(Ui.texts(Ui.dialog()).contains(screen.getString(R.string.iab_have_buy)));
        Ui.tapText(Ui.dialog(), screen.getString(R.string.buy));

        // Tapping buy on an owned feature shows this toast and leaves the shop open.
        assertEquals(screen.getString(R.string.iab_product_owned_prompt), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }
}
