/*
 * One tab in the tab bar, inflated from a layout into itself and bound to a Tab's title and
 * favicon. setActivated switches between the selected and idle looks: close button, title style,
 * fading edge, width and themed colours. Each touch records its x position so the bar can ask
 * whether the last tap fell on the close area. closeTab then closes the tab through the bar's
 * controller unless closing is disabled.
 */
package com.sollato.tablet.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollato.tablet.R;
import com.sollato.tablet.browser.Tab;
import com.sollato.tablet.theme.ThemeManager;
import com.sollato.tablet.util.BrowserUtils;

class TabView extends LinearLayout {

    ImageView faviconView;
    TextView titleView;
    ImageView customIconView;
    ImageView closeButton;
    Tab tab;

    View root;
    /**
     * When true, closeTab does nothing.
     */
    boolean closeDisabled = false;
    private float touchX = 0;
    boolean activated;
    final TabBar tabBar;

    public TabView(TabBar tabBar, Context context, Tab tab) {
        super(context);
        this.tabBar = tabBar;
        this.tab = tab;

        setGravity(Gravity.CENTER_VERTICAL);
        setOrientation(LinearLayout.HORIZONTAL);

        // Horizontal padding comes from the tab bar's start and end insets.
        setPadding(tabBar.startInset, 0, tabBar.endInset, 0);

        // With attachToRoot true, inflate returns this view itself, so root is the TabView and its
        // background is set on the tab directly.
        root = LayoutInflater.from(getContext()).inflate(R.layout.tab_title, this, true);
        root.setBackgroundResource(R.drawable.browser_tab_normal);
        titleView = (TextView)root.findViewById(R.id.text);
        faviconView = (ImageView)root.findViewById(R.id.tab_favicon);
        customIconView = (ImageView)root.findViewById(R.id.tab_custom_icon);
        closeButton = (ImageView)root.findViewById(R.id.tab_close);
        activated = false;

        bindTab();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The position is stored before the mouse check, so a secondary-button press still updates
        // it.
        touchX = event.getX();

        // Returning false leaves the event unconsumed so it can go on to a parent; the source and
        // button-state calls need API level 14.
        if (BrowserUtils.isSdkAtLeast14()
                && (event.getSource() & InputDevice.SOURCE_MOUSE) != 0
                && event.getButtonState() == MotionEvent.BUTTON_SECONDARY) {
            // Secondary mouse button presses are not handled by the tab
            return false;
        }

        return super.onTouchEvent(event);
    }

    // True when the last touch was in the right third of the tab
    public boolean isTouchOnCloseArea() {
        // Integer math: for a 300 px tab the threshold is 200, so only touches with x past 200
        // count.
        if (touchX > getWidth() * 2 / 3)
            return true;
        else
            return false;
    }

    private void bindTab() {
        String title = tab .getDisplayTitle();
        // A null display title falls back to the current URL; with no favicon the favicon view is
        // left as it is.
        setTitle(title == null ? tab.getCurrentUrl() : title);
        if (tab.getFavicon() != null) {
            setFavicon(tabBar.ui.getFaviconDrawable(tab.getFavicon()));
        }
    }

    @Override
    public void setActivated(boolean activated) {
        this.activated = activated;

        // Only the active tab shows its close button.
        closeButton.setVisibility(this.activated ? View.VISIBLE : View.GONE);

        titleView.setTextAppearance(getContext(), this.activated ? R.style.Tab_Title_Selected : R.style.Tab_Title_Idle);

        setHorizontalFadingEdgeEnabled(!this.activated);
        super.setActivated(activated);
        // Needs this view to already have LinearLayout.LayoutParams, since they are cast and
        // edited in place.
        applyTabWidth();
        setFocusable(!activated);
        postInvalidate();

        // Runs after setTextAppearance, so the themed title colour is the one that stays.
        this.applyTheme();
    }

    public void applyTabWidth() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)getLayoutParams();
        params.width = tabBar.tabWidth;
        params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        setLayoutParams(params);
    }

    void setTitle(String title) {
        titleView.setText(title);
    }

    void setFavicon(Drawable d) {
        faviconView.setImageDrawable(d);
    }

    void setCustomIcon(Drawable d) {
        // A null drawable brings the favicon back; otherwise the custom icon takes its place.
        if (null == d) {
            customIconView.setVisibility(View.GONE);
            faviconView.setVisibility(View.VISIBLE);
        } else {
            customIconView.setImageDrawable(d);
            customIconView.setVisibility(View.VISIBLE);
            faviconView.setVisibility(View.GONE);
        }
    }


    final void closeTab() {
        if (!isCloseDisabled()) {
            // The reopen icon is animated only for tabs that are neither empty nor private; the
            // close is tracked before it is requested.
            if (!tab.isEmptyTab() && !tab.isPrivateBrowsing()) {
                tabBar.animateReopenIcon();
            }
            tabBar.controller.trackEvent("TABBAR", "close tab", "close tab", -1L);
            tabBar.controller.closeTab(tab);
        }
    }

    public void setCloseDisabled(boolean d){
        closeDisabled = d;
    }
    
    public boolean isCloseDisabled() {
        return closeDisabled;
    }

    public void applyTheme() {
        ThemeManager tm = ThemeManager.getInstance();
        Drawable tabRoot = null;
        Drawable closeIcon = null;
        int titleColor= 0;
        // Private tabs use the incognito drawables and colours, each picked by whether the tab is
        // activated.
        if (tab.isPrivateBrowsing()) {
            tabRoot = tm.getDrawable(activated ? R.drawable.browser_tab_incognito_selected
                    : R.drawable.browser_tab_incognito_normal);
            titleColor = tm.getColor(activated ? R.color.title_incognito_selected_tab 
                    : R.color.title_incognito_normal_tab);
            closeIcon = tm.getDrawable(R.drawable._v5_titlebar_incognito_tab_close);

        } else {
            tabRoot = tm.getDrawable(activated ? R.drawable.browser_tab_selected : R.drawable.browser_tab_normal);
            titleColor =tm.getColor(activated ? R.color.title_selected_tab : R.color.title_normal_tab);
            closeIcon = tm.getDrawable(R.drawable._v5_titlebar_tab_close);
        }

        root.setBackgroundDrawable(tabRoot);
        titleView.setTextColor(titleColor);
        closeButton.setImageDrawable(closeIcon);
    }


}
