package com.sollato.tablet.error;

/**
 * Gets the end of an IabHelper purchase flow; purchase is null unless the result is a success.
 */
public interface PurchaseFinishedListener {
    void onIabPurchaseFinished(ErrorInfo result, Purchase purchase);
}
