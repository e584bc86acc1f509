/*
 * Shows one speed dial entry from a TabState in one of three ways. A session id equal to
 * BrowserDb.noId gives the add tile, a loaded item gets a fixed icon, and any other item gets an
 * icon chosen by its address. setSpeedialItem and the other view methods rely on the child views
 * that onFinishInflate looks up, so they work only after inflation. isAddItem and getSpeedialItem
 * read the item that setSpeedialItem stored.
 */
package com.sollato.tablet.draggable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollato.tablet.R;
import com.sollato.tablet.browser.BrowserDb;
import com.sollato.tablet.browser.BrowserSettings;
import com.sollato.tablet.browser.SiteIconMapper;
import com.sollato.tablet.browser.TabState;
import com.sollato.tablet.theme.ThemeManager;
import com.sollato.tablet.util.BrowserUtils;

public class SpeedialItemView extends LinearLayout {

    /**
     * Null until setSpeedialItem runs; isAddItem dereferences it.
     */
    private TabState item;

    private ImageView iconView;
    private TextView titleLabel;
    private View backgroundView;
    private ImageView closeIcon;

    public SpeedialItemView(Context context) {
        super(context);
    }

    public SpeedialItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Binds the given item to the icon, title and background views. As SpeedialAdapter fills it,
     * the item's url holds the name shown and its title holds the address.
     */
    public void setSpeedialItem(TabState t) {
        item = t;

        ThemeManager tm = ThemeManager.getInstance();

        // Only the add tile hides the close icon here; the other branches leave whatever
        // setDeleteIcon last set.
        if (item.getSessionId() == BrowserDb.noId) {
            titleLabel.setText(getContext().getString(R.string.speedial_add_title));
            iconView.setImageDrawable(null);
            backgroundView.setBackgroundDrawable(tm.getDrawable(R.drawable.speedial_item_add_bg));
            setDeleteIcon(false);
        } else if (item.isLoaded()) {
            titleLabel.setText(item.getUrl());
            iconView.setImageDrawable(tm.getDrawable(R.drawable.speedial_gwt_icon));
            backgroundView.setBackgroundDrawable(tm.getDrawable(R.drawable.speedial_item_bg));
        } else {
            titleLabel.setText(item.getUrl());
            SiteIconMapper mapper = SiteIconMapper.getInstance();
            backgroundView.setBackgroundDrawable(tm.getDrawable(R.drawable.speedial_item_bg));
            // noId serves as the not-found marker, and the mapper is skipped for addresses that
            // isGwtUrl accepts.
            int resid = BrowserDb.noId;
            if (!BrowserSettings.getInstance().isGwtUrl(item.getTitle()))
                resid = mapper.getIconResId(mContext, item.getTitle());
            // The fallback order is a mapped resource, then the decoded thumbnail, then the
            // default drawable when the thumbnail is missing or cannot be decoded.
            if (resid != BrowserDb.noId) {
                iconView.setImageResource(resid);
            } else {
                byte[] data = item.getThumbnail();
                if (data == null) {
                    iconView.setImageResource(R.drawable.speedial_item_bg_fg);
                } else {
                    Bitmap myBitmap = BrowserUtils.decodeBitmap(data);
                    if (myBitmap == null) {
                        iconView.setImageResource(R.drawable.speedial_item_bg_fg);
                    } else {
                        iconView.setImageBitmap(myBitmap);
                    }
                }
            }
        }
    }

    public void setTitleColor(int color) {
        titleLabel.setTextColor(color);
    }

    public boolean isAddItem() {
        return item.getSessionId() == BrowserDb.noId;
    }

    public TabState getSpeedialItem() {
        return item;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        iconView = (ImageView) findViewById(R.id.icon);
        titleLabel = (TextView) findViewById(R.id.title);
        backgroundView = findViewById(R.id.view);
        closeIcon = (ImageView) findViewById(R.id.close_icon);
    }

    public void setDeleteIcon(boolean show) {
        closeIcon.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * x is this view's width minus the close icon's width, and y is the close icon's height.
     * Example: a 200-pixel-wide view with a 40x40 icon gives (160, 40). Both are 0 before layout.
     */
    public Point getCloseImageCoor() {
        Point point = new Point();
        point.x = this.getWidth() - closeIcon.getWidth();
        point.y = closeIcon.getHeight();
        return point;
    }

}
