/*
 * A history list row showing a name and a star toggle. Its child views are looked up in
 * onFinishInflate, so it must be inflated from a layout before any setter that touches them runs.
 * The star's listener forwards user toggles to HistoryItemCheckListener, while setIsBookmark
 * changes the star without triggering it. applyTheme takes the text color and toggle drawable
 * either from the app's own resources or from the given theme.
 */
package com.sollato.tablet.bookmark;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollato.tablet.R;
import com.sollato.tablet.theme.BoatTheme;

public class HistoryUIItem extends LinearLayout {
    private TextView nameView;
    private CompoundButton starButton;
    /**
     * When true, applyTheme ignores its theme argument and uses the app's resources.
     */
    private boolean useDefaultTheme;
    private CompoundButton.OnCheckedChangeListener checkListener =
        new HistoryItemCheckListener(this);

    /**
     * Package-private so HistoryItemCheckListener reads it directly.
     */
    String url;

    private long historyId;

    private String name;

    HistoryUIItem(Context context) {
        super(context);
    }

    public HistoryUIItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public HistoryUIItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUseDefaultTheme(boolean use) {
        useDefaultTheme = use;
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

         nameView = (TextView) findViewById(R.id.name);
         starButton = (CompoundButton) findViewById(R.id.star_btn);
    }
    
    public void applyTheme(BoatTheme theme) {
        if (useDefaultTheme) {
            Resources res = getContext().getResources();

            if (nameView != null) {
                nameView.setTextColor(res.getColor(R.color.white));
            }

            if (starButton != null) {
                Drawable cd = res.getDrawable(R.drawable.bm_toggle_btn);
                // The width is read from the new drawable, so each theme's toggle image sets the
                // button width.
                int width = cd.getIntrinsicWidth();
                starButton.setButtonDrawable(cd);
                starButton.setWidth(width);
            }
        } else {
            if (nameView != null) {
                nameView.setTextColor(theme.getColor(R.color.white));
            }

            if (starButton != null) {
                Drawable cd = theme.getDrawable(R.drawable.bm_toggle_btn);
                int width = cd.getIntrinsicWidth();
                starButton.setButtonDrawable(cd);
                starButton.setWidth(width);
            }
        }
    }

    void setIsBookmark(boolean val) {
        // Detaching the listener first keeps this programmatic change from reaching
        // HistoryItemCheckListener, which would otherwise report it to the activity as a user
        // toggle.
        starButton.setOnCheckedChangeListener(null);
        starButton.setChecked(val);
        starButton.setOnCheckedChangeListener(checkListener);
    }

    public String getName() {
        return name;
    }

    long getHistoryId() {
        return historyId;
    }

    TextView getNameTextView() {
        return nameView;
    }

    public String getUrl() {
        return url;
    }

    void setName(String name) {
        this.name = name;
        // Keeps the plain name for getName and also shows it; nameView must already be inflated.
        nameView.setText(name);
    }

    void setUrl(String url) {
        this.url = url;
    }

    void setHistoryId(long val) {
        historyId = val;
    }

    void setNameDrawables(Drawable leftDrawable, Drawable rightDrawable) {
        nameView.setCompoundDrawablesWithIntrinsicBounds(
            leftDrawable, null, rightDrawable, null);
    }

    void setNamePadding(int left, int top) {
        // Uses left for both horizontal sides and top for both vertical sides; e.g. (8, 4) gives
        // padding 8, 4, 8, 4.
        nameView.setPadding(left, top, left, top);
    }

    void setTextViewColor(int color) {
        nameView.setTextColor(color);
    }

    void setStarVisible(int visibility) {
        starButton.setVisibility(visibility);
    }
}
