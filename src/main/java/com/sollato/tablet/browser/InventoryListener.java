/*
 * Finishes the purchase flow started by IabSetupListener. Once inventory arrives it dismisses the
 * parent's progress dialog and processes the inventory. It then buys the parent's product unless
 * Browser.ownedProducts already holds it.
 */
package com.sollato.tablet.browser;

import com.sollato.tablet.error.ErrorInfo;
import com.sollato.tablet.error.Inventory;
import com.sollato.tablet.error.InventoryFinishedListener;
import com.sollato.tablet.util.Logger;

class InventoryListener implements InventoryFinishedListener {

    final IabSetupListener parent;

    InventoryListener(IabSetupListener parent) {
        this.parent = parent;
    }

    @Override
    public void onQueryInventoryFinished(ErrorInfo result, Inventory inventory) {
        // The dialog is dismissed first so it closes on every path, including the error ones.
        parent.dialog.dismiss();
        if (Browser.iabHelper == null) {
            Browser.notifyIabError();
            return;
        } else if (result.isSuccess()) {
            Logger.info("browser", "onQueryInventoryFinished was successful. ============");
            Browser.processInventory(inventory);
            // The ownership test runs after processInventory has handled this inventory.
            if (!Browser.ownedProducts.contains(parent.product)) {
                Browser.purchaseProduct(parent.activity, parent.product);
            }
        } else {
            Logger.warn("browser", "onQueryInventoryFinished was failed. =========== ");
            Browser.notifyIabError();
        }
    }

}
