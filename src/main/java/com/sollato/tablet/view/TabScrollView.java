/*
 * Provides a horizontally scrolling strip of tab views held in one inner LinearLayout, and tracks
 * the selected tab by its child index. Changing the selection deactivates the old tab, activates
 * the new one and requests a layout. onLayout then animates the scroll so the selected tab is
 * fully in view. removeTab shifts the stored index so it keeps pointing at the same tab. The
 * scroll offset is exposed as a "scroll" property so ObjectAnimator can drive it.
 */
package com.sollato.tablet.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.sollato.tablet.R;

public class TabScrollView extends HorizontalScrollView {

    /**
     * Holds every tab. Children are cast to TabView on read, so only TabView instances may be
     * added.
     */
    LinearLayout tabContainer;
    /**
     * Child index of the selected tab, or -1 for none. Out-of-range values make getSelectedTabView
     * return null.
     */
    int selectedIndex;
    private int animDuration;
    int tabSpacing;

    public TabScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public TabScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TabScrollView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        animDuration = context.getResources().getInteger(R.integer.config_mediumAnimTime);
        tabSpacing = (int) (context.getResources().getDimension(R.dimen.tab_width_spacing));
        setHorizontalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
        tabContainer = new TabStripLayout(this, context);
        tabContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabContainer, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        selectedIndex = -1;
        setScroll(getScroll());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Tab positions and widths are only final after layout, so visibility is checked here. The
        // setSelectedTab methods reach this through requestLayout.
        super.onLayout(changed, l, t, r, b);
        ensureTabVisible(getSelectedTabView());
    }

    protected void refreshTabs() {
        int N = tabContainer.getChildCount();
        for (int i = 0; i < N; i++) {
            TabView tab = (TabView) tabContainer.getChildAt(i);
            tab.applyTabWidth();
        }
        ensureTabVisible(getSelectedTabView());
    }

    void setSelectedTab(int idx) {
        TabView oldTab = getSelectedTabView();
        if (oldTab != null) {
            oldTab.setActivated(false);
        }

        selectedIndex = idx;

        TabView newTab = getSelectedTabView();
        if (newTab != null) {
            newTab.setActivated(true);
        }
        requestLayout();
    }

    void setSelectedTab(TabView view) {
        TabView oldTab = getSelectedTabView();
        if (oldTab != null) {
            oldTab.setActivated(false);
        }

        selectedIndex = indexOfTab(view);

        TabView newTab = getSelectedTabView();
        if (newTab != null) {
            newTab.setActivated(true);
        }
        requestLayout();
    }

    int indexOfTab(View view) {
        return tabContainer.indexOfChild(view);
    }

    int getTabViewNum() {
        return tabContainer.getChildCount();
    }

    TabView getTabView(int idx) {
        return (TabView) tabContainer.getChildAt(idx);
    }

    TabView getSelectedTabView() {
        TabView tabView = null;
        if (selectedIndex >= 0 && selectedIndex < tabContainer.getChildCount()) {
            tabView = (TabView) tabContainer.getChildAt(selectedIndex);
        }
        return tabView;
    }

    /**
     * idx -1 appends at the end; any other value inserts at that position. New tabs always start
     * deactivated, and selectedIndex is not adjusted.
     */
    void addTab(View view, int idx) {
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        if (idx == -1) {
            tabContainer.addView(view, layoutParams);
        } else {
            tabContainer.addView(view, idx, layoutParams);
        }
        view.setActivated(false);
    }

    /**
     * With tabs 0 to 4 and tab 3 selected: removing tab 1 moves the index to 2, still the same
     * tab; removing tab 3 clears it to -1; removing tab 4 leaves it at 3.
     */
    void removeTab(View view) {
        int index = tabContainer.indexOfChild(view);
        if (index == selectedIndex) {
            selectedIndex = -1;
        } else if (index < selectedIndex) {
            selectedIndex -= 1;
        }

        tabContainer.removeView(view);
    }

    /**
     * Scrolls only as far as needed: a tab cut off on the left is aligned to the left edge, one
     * cut off on the right to the right edge. With a 0 to 500 viewport and a tab spanning 450 to
     * 600, it scrolls by 100 to scrollX 100.
     */
    private void ensureTabVisible(View selectedTabView) {
        if (null == selectedTabView) {
            return;
        }

        int viewLeft = selectedTabView.getLeft();
        int viewRight = viewLeft + selectedTabView.getWidth();
        int scrollX = getScrollX();
        int scrollRight = scrollX + getWidth();

        if (viewLeft < scrollX) {
            animateScrollTo(viewLeft);
        } else if (viewRight > scrollRight) {
            int deltaScroll = viewRight - scrollRight;
            animateScrollTo(scrollX + deltaScroll);
        }
    }

    private void animateScrollTo(int scrollX) {
        // The "scroll" name makes the animator call setScroll each frame, which keeps the vertical
        // offset unchanged.
        ObjectAnimator animator = ObjectAnimator.ofInt(this, "scroll", getScrollX(), scrollX);
        animator.setDuration(animDuration);
        animator.start();
    }

    public void setScroll(int value) {
        int oldY = getScrollY();
        scrollTo(value, oldY);
    }

    public int getScroll() {
        return getScrollX();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        // Under hardware acceleration, every tab child is invalidated on each scroll step so that
        // it redraws at the new offset.
        if (isHardwareAccelerated()) {
            int count = tabContainer.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = tabContainer.getChildAt(i);
                child.invalidate();
            }
        }
    }
}
