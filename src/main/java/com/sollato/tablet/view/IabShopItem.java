/*
 * A frame that shows one purchasable item's name, price, description and image. Its children are
 * looked up once after inflation and then filled through simple setters. setItemSelected swaps the
 * inner frame's background and the description color between selected and normal resources. The
 * setters depend on onFinishInflate having run first.
 */
package com.sollato.tablet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollato.tablet.R;

public class IabShopItem extends FrameLayout {
    TextView labelText;
    TextView priceText;
    TextView descText;
    ImageView imageView;
    LinearLayout itemFrame;

    public IabShopItem(Context context) {
        super(context);
    }

    public IabShopItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public IabShopItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The outer background selector is set in code, so every inflated item gets it whatever
        // the layout itself declares.
        setBackgroundResource(R.drawable.iab_shop_items_selector);

        labelText = (TextView) findViewById(R.id.item_name);
        priceText = (TextView) findViewById(R.id.item_price);
        descText = (TextView) findViewById(R.id.item_desc);
        imageView = (ImageView) findViewById(R.id.item_image);
        // All five children must exist in the inflated layout; if one is missing, the setters that
        // use it fail with a NullPointerException.
        itemFrame = (LinearLayout) findViewById(R.id.market_item);
    }

    public void setLabelText(int id) {
        labelText.setText(id);
    }

    /**
     * This overload takes a resource id; the String overload below takes text that is already
     * formatted.
     */
    public void setPriceText(int id) {
        priceText.setText(id);
    }

    public void setPriceText(String text) {
        priceText.setText(text);
    }

    public void setDescText(int id) {
        descText.setText(id);
    }

    public void setImgRes(int id) {
        imageView.setImageResource(id);
    }


    public void setItemSelected(boolean selected) {
        if (selected) {
            itemFrame.setBackgroundResource(R.drawable.iab_shop_items_selected);
            descText.setTextColor(getResources().getColor(R.color.iab_item_desc_selected));
        } else {
            itemFrame.setBackgroundResource(R.drawable.iab_shop_items_normal);
            descText.setTextColor(getResources().getColor(R.color.iab_item_desc_normal));
        }
    }
}
