/*
 * Shows an action as a row with an ImageViewAction icon and a TextView title, both found after
 * inflation. The title color follows the action's type and enabled state through ActionManager's
 * cached colors. Both setTitle and setActionEnabled recolor the text each time. The numeric value
 * is handed on to the icon view.
 */
package com.sollato.tablet.action;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollato.tablet.BrowserActivity;
import com.sollato.tablet.R;

public class MoreAction extends LinearLayout implements Action {

    private ActionInfo actionInfo;

    private ActionListener actionListener;

    private ImageViewAction iconView;

    private TextView titleView;

    private boolean enabled = true;

    private ActionManager theme;

    public MoreAction(Context context) {
        super(context);
        initTheme( context );
    }

    public MoreAction(Context context, AttributeSet attrs) {
        super(context, attrs);

        initTheme(context);
    }

    private void initTheme( Context context ) {
        theme = ((BrowserActivity)context).getBrowserController().getActionManager();
    }

    @Override
    protected void onFinishInflate() {
        // Children are looked up only here. The view must be inflated from a layout containing
        // item_icon and item_title before any setter is used.
        super.onFinishInflate();

        iconView = (ImageViewAction) findViewById(R.id.item_icon);
        titleView = (TextView) findViewById(R.id.item_title);
    }

    @Override
    public ActionInfo getActionInfo() {
        return actionInfo;
    }

    public void setActionInfo( ActionInfo info ) {
        this.actionInfo = info;
    }

    public void setIcon( int resId ) {
        iconView.setImageResource(resId);
    }

    public void setTitle( int resId ) {
        String title = getContext().getString(resId);
        // Resolves the resource to a string and goes through setTitle(String), so the text is
        // recolored as well.
        setTitle(title);
    }

    @Override
    public void setIcon(Drawable drawable) {
        iconView.setIcon(drawable);
    }

    @Override
    public void setTitle( String title ) {
        // Recoloring reads actionInfo, so setActionInfo must have been called before the first
        // title is set.
        updateTextColor();
        titleView.setText(title);
    }

    private void updateTextColor() {
        // The default type uses the secondary color when enabled and the tertiary color when
        // disabled. Any other type always uses the tertiary color.
        if (actionInfo.isDefaultType()) {
            if (enabled) {
                titleView.setTextColor(theme.getSecondaryColor());
            } else {
                titleView.setTextColor(theme.getTertiaryColor());
            }
        } else {
            titleView.setTextColor(theme.getTertiaryColor());
        }
    }

    public void setActionListener(ActionListener listener) {
        actionListener = listener;
    }

    public ActionListener getActionListener() {
        return actionListener;
    }

    @Override
    public void setActionEnabled(boolean enabled) {
        this.enabled = enabled;

        // Only the icon view is disabled. The title shows the state through its color alone.
        iconView.setEnabled(enabled);
        updateTextColor();
    }

    public boolean isActionEnabled() {
        return enabled;
    }

    @Override
    public void setIntValue( int value ) {
        // The icon view draws the value as its overlaid number. -1 hides the number.
        iconView.setIntValue( value );
    }

}
