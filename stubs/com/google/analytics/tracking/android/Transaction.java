// Stand-in for com.google.analytics.tracking.android.Transaction of Google Analytics for Android
// v2 (retired, not served by any registry): an e-commerce purchase record. The stand-in Tracker
// drops every transaction, so none of its values are kept.
package com.google.analytics.tracking.android;

/**
 * One purchase (amounts in micros) with its items; built with Transaction.Builder.
 */
public class Transaction {

    private Transaction() {
    }

    public void addItem(Item item) {
    }

    public static final class Builder {

        public Builder(String transactionId, long totalCostInMicros) {
        }

        public Builder setAffiliation(String affiliation) {
            return this;
        }

        public Builder setTotalTaxInMicros(long totalTaxInMicros) {
            return this;
        }

        public Builder setShippingCostInMicros(long shippingCostInMicros) {
            return this;
        }

        public Transaction build() {
            return new Transaction();
        }
    }

    /**
     * One line of a purchase: SKU, name, unit price in micros and quantity.
     */
    public static final class Item {

        private Item() {
        }

        public static final class Builder {

            public Builder(String sku, String name, long priceInMicros, long quantity) {
            }

            public Builder setProductCategory(String productCategory) {
                return this;
            }

            public Item build() {
                return new Item();
            }
        }
    }
}
