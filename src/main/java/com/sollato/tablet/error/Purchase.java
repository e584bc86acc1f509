package com.sollato.tablet.error;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One item the store reports as bought, read from the store's purchase data (a JSON object with
 * at least productId and orderId).
 */
public class Purchase {
    private final String sku;
    private final String orderId;

    public Purchase(String purchaseData) throws JSONException {
        JSONObject o = new JSONObject(purchaseData);
        sku = o.getString("productId");
        orderId = o.optString("orderId");
    }

    public String getSku() {
        return sku;
    }

    public String getOrderId() {
        return orderId;
    }

    @Override
    public String toString() {
        return "Purchase: " + sku + " order " + orderId;
    }
}
