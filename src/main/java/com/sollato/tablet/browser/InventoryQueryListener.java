/*
 * Refreshes purchase state from an inventory query. On success it passes the inventory to
 * Browser.processInventory. On failure, or when Browser.iabHelper is null, it only returns, with
 * no error report and no purchase.
 */
package com.sollato.tablet.browser;

import com.sollato.tablet.error.ErrorInfo;
import com.sollato.tablet.error.Inventory;
import com.sollato.tablet.error.InventoryFinishedListener;
import com.sollato.tablet.util.Logger;

final class InventoryQueryListener implements InventoryFinishedListener {

    @Override
    public void onQueryInventoryFinished(ErrorInfo result, Inventory inventory) {
        if (Browser.iabHelper == null)
            return;

        if (result.isFailure()) {
            Logger.debug("browser", "Failed to query inventory: " + result);
            return;
        } else {
            Logger.info("browser", "Query inventory was successful.");
            Browser.processInventory(inventory);
        }
    }
}
