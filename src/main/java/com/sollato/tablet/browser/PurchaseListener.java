/*
 * Handles the end of a purchase. It records Browser.pendingProduct as owned, notifies Browser of
 * the change, and then sends an analytics transaction built from fixed prices per SKU. Only the
 * success path sends the transaction; a failure either counts as owned (code 7) or reports a
 * billing error.
 */
package com.sollato.tablet.browser;

import android.widget.Toast;

import com.sollato.tablet.R;
import com.sollato.tablet.error.ErrorInfo;
import com.sollato.tablet.error.Purchase;
import com.sollato.tablet.error.PurchaseFinishedListener;
import com.sollato.tablet.util.Logger;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Transaction;

final class PurchaseListener implements PurchaseFinishedListener {

    @Override
    public void onIabPurchaseFinished(ErrorInfo result, Purchase info) {
        Logger.warn("browser", "onIabPurchaseFinished the result is == " + result + " info is == " + info);

        if (result.isFailure()) {
            Logger.info("browser", "Purchase failed:" + result + " code:" + result.getResponse());
            // Code 7 takes the same owned-product steps as success, but notifyProductChanged
            // receives false because result.isFailure() is true here; no transaction is sent.
            if (result.getResponse() == 7) {
                Browser.addOwnedProduct(Browser.pendingProduct);
                Toast.makeText(Browser.appContext, R.string.iab_product_owned_prompt, Toast.LENGTH_SHORT).show();
                Browser.updateIabState();
                Browser.notifyProductChanged(Browser.pendingProduct, !result.isFailure());
            } else {
                Browser.notifyIabError();
            }

            return;
        }

        Logger.info("browser", "Purchase successful.");
        // Ownership is taken from Browser.pendingProduct, not from info, so it must still name the
        // product being bought.
        Browser.addOwnedProduct(Browser.pendingProduct);
        Browser.updateIabState();
        Browser.notifyProductChanged(Browser.pendingProduct, !result.isFailure());

        // The prices stay 0 for a SKU that matches none of the five products, so such a
        // transaction carries zero amounts.
        double totalPrice = 0.0D;
        double taxPrice = 0.0D;
        double itemPrice = 0.0D;
        if (info.getSku().equals(Browser.premiumProduct.getSku())) {
            totalPrice = 3.25D;
            itemPrice = 3.99D;
            taxPrice = 0.25D;
        } else if (info.getSku().equals(Browser.folderProduct.getSku())) {
            totalPrice = 2.16D;
            itemPrice = 1.99D;
            taxPrice = 0.17D;
        } else if (info.getSku().equals(Browser.firefoxProduct.getSku())) {
            totalPrice = 2.16D;
            itemPrice = 1.99D;
            taxPrice = 0.17D;
        } else if (info.getSku().equals(Browser.floatingTabProduct.getSku())) {
            totalPrice = 2.16D;
            itemPrice = 1.99D;
            taxPrice = 0.17D;
        } else if (info.getSku().equals(Browser.removeAdsProduct.getSku())) {
            totalPrice = 2.16D;
            itemPrice = 1.99D;
            taxPrice = 0.17D;
        }

        // Amounts go to the tracker in micros: a total of 3.25 becomes (long)(3.25 * 1e6) =
        // 3250000, and the cast truncates any fractional micros.
        Transaction trans = (new Transaction.Builder(info.getOrderId(), (long)(totalPrice * 1e6)))
                            .setAffiliation("In-App Store")
                            .setTotalTaxInMicros((long)(taxPrice * 1e6))
                            .setShippingCostInMicros(0L)
                            .build();

        // Each purchase is one line item with quantity 1, named "SollaTo Tablet " plus the SKU.
        trans.addItem(new Transaction.Item.Builder(info.getSku(), "SollaTo Tablet " + info.getSku(), 
                      (long)(itemPrice * 1e6), 1L).setProductCategory("SollaTo Tablet Apps")
                      .build());

        EasyTracker.getTracker().sendTransaction(trans);
    }

}
