package com.sollato.tablet.error;

/**
 * Gets the owned items read by IabHelper.queryInventoryAsync; inventory is null on failure.
 */
public interface InventoryFinishedListener {
    void onQueryInventoryFinished(ErrorInfo result, Inventory inventory);
}
