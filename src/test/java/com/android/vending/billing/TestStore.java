/*
 * Tests set which SKUs InAppBillingService reports as owned by refilling its static ownedSkus list
 * through reflection.
 */
package com.android.vending.billing;

import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;

/** Tests only: the items the store stand-in answers as owned. */
public final class TestStore {
    private TestStore() {
    }

    public static void setOwnedSkus(String... skus) {
        synchronized (InAppBillingService.class) {
            ArrayList<String> owned =
                    ReflectionHelpers.getStaticField(InAppBillingService.class, "ownedSkus");
            // The list object is refilled in place, not replaced; calling with no SKUs leaves none
            // owned.
            owned.clear();
            owned.addAll(Arrays.asList(skus));
        }
    }
}
