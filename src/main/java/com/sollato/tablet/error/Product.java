package com.sollato.tablet.error;

/**
 * An item sold in the in-app store: its store SKU and the string and drawable ids the store dialog
 * shows for it. Products are compared by identity; Browser holds the one instance of each.
 */
public class Product {
    private final String sku;
    private final int titleId;
    private final int descriptionId;
    private final int iconId;

    public Product(String sku, int titleId, int descriptionId, int iconId) {
        this.sku = sku;
        this.titleId = titleId;
        this.descriptionId = descriptionId;
        this.iconId = iconId;
    }

    public String getSku() {
        return sku;
    }

    public int getTitleId() {
        return titleId;
    }

    public int getDescriptionId() {
        return descriptionId;
    }

    public int getIconId() {
        return iconId;
    }

    @Override
    public String toString() {
        return "Product: " + sku;
    }
}
