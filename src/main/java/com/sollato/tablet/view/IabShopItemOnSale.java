/*
 * Adds a sale badge image to the shop item. The badge is looked up after the base views are bound,
 * and setOnSaleState shows or removes it.
 */
package com.sollato.tablet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.sollato.tablet.R;

public class IabShopItemOnSale extends IabShopItem {
    ImageView saleBadge;

    public IabShopItemOnSale(Context context) {
        super(context);
    }

    public IabShopItemOnSale(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public IabShopItemOnSale(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        saleBadge = (ImageView) findViewById(R.id.item_sale_badge);
    }

    public void setOnSaleState(boolean onSale) {
        if (onSale) {
            saleBadge.setVisibility(View.VISIBLE);
            // The badge drawable is set each time it is shown. Hiding uses GONE, so the badge
            // takes no layout space.
            saleBadge.setImageResource(R.drawable.iab_shop_items_sale_badge_en);
        } else {
            saleBadge.setVisibility(View.GONE);
        }
    }
}
