package com.sollato.tablet.browser;

import com.sollato.tablet.error.Product;

/**
 * Hears about the store and purchases through Browser.addListener. Callbacks come on the main
 * thread.
 */
public interface DragStateListener {

    /**
     * The store dialog was closed without buying, or billing could not be set up.
     */
    void onShopCancel();

    /**
     * A product was bought (owned true), or what the store reports as owned changed.
     */
    void onPurchaseStateChanged(Product product, boolean owned);
}
