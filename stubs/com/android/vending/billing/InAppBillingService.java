// Stand-in for Google Play's in-app billing service (IInAppBillingService, API version 3), which
// the Play Store app provides on a device and which can't be had here. It answers as the store
// does for a user who has bought nothing: billing is supported, no item is owned, and a purchase
// can't be made (BILLING_UNAVAILABLE, no purchase screen). Nothing here changes what is owned.
package com.android.vending.billing;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * The calls the billing helper makes, answered in the service's own form: response codes and
 * Bundles keyed like the real service's (RESPONSE_CODE, INAPP_PURCHASE_DATA_LIST).
 */
public final class InAppBillingService {
    private static final int RESULT_OK = 0;
    private static final int RESULT_BILLING_UNAVAILABLE = 3;
    private static final int RESULT_ITEM_ALREADY_OWNED = 7;

    /** SKUs of the items the user owns: none. */
    private static final ArrayList<String> ownedSkus = new ArrayList<String>();

    private InAppBillingService() {
    }

    public static int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion == 3 ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
    }

    /**
     * Purchase data (JSON with productId and orderId) of every owned item.
     */
    public static synchronized Bundle getPurchases(int apiVersion, String packageName,
            String type) {
        ArrayList<String> data = new ArrayList<String>();
        for (String sku : ownedSkus) {
            data.add("{\"productId\":\"" + sku + "\",\"orderId\":\"test." + sku + "\"}");
        }
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", RESULT_OK);
        result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        return result;
    }

    /**
     * Never holds a BUY_INTENT: an owned item answers ITEM_ALREADY_OWNED, any other
     * BILLING_UNAVAILABLE.
     */
    public static synchronized Bundle getBuyIntent(int apiVersion, String packageName,
            String sku, String type) {
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE",
                ownedSkus.contains(sku) ? RESULT_ITEM_ALREADY_OWNED : RESULT_BILLING_UNAVAILABLE);
        return result;
    }
}
