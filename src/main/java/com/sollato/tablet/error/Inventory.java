/*
 * Holds the purchases the store reports, keyed by SKU: filled through the package-private
 * addPurchase and read by SKU.
 */
package com.sollato.tablet.error;

import java.util.HashMap;

/**
 * The items the store reports as owned, by SKU.
 */
public class Inventory {
    private final HashMap<String, Purchase> purchases = new HashMap<String, Purchase>();

    void addPurchase(Purchase purchase) {
        // A second purchase with the same SKU replaces the first.
        purchases.put(purchase.getSku(), purchase);
    }

    public Purchase getPurchase(String sku) {
        // Null for a SKU that was never added.
        return purchases.get(sku);
    }

    public boolean hasPurchase(String sku) {
        return purchases.containsKey(sku);
    }
}
