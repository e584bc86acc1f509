/*
 * Horizontal strip that lays its tabs out so neighbours overlap and draws them so the selected tab
 * sits on top. Measurement, layout and drawing order all read tabSpacing and selectedIndex from
 * the owning TabScrollView.
 */
package com.sollato.tablet.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

// When there is more than one child view, the children overlap
// by the tab spacing of the TabScrollView. The measured width is
// reduced by the overlapped spacings and the children are laid out
// again with that overlap.
class TabStripLayout extends LinearLayout {

    final TabScrollView scrollView;

    public TabStripLayout(TabScrollView scrollView, Context context) {
        super(context);
        this.scrollView = scrollView;
        // Without this, getChildDrawingOrder below is never consulted.
        setChildrenDrawingOrderEnabled(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Three tabs of 100 px with tabSpacing 10 measure 300, reported as 300 - 2*10 = 280; the
        // count comes from the scroll view's tabContainer, and Math.max keeps an empty container
        // from adding width.
        int realWidth = getMeasuredWidth() - Math.max(0, scrollView.tabContainer.getChildCount() - 1) * scrollView.tabSpacing;
        setMeasuredDimension(realWidth, getMeasuredHeight());
    }

    @Override
    protected void onLayout(boolean p_changed, int p_l, int p_t, int p_r, int p_b) {
        super.onLayout(p_changed, p_l, p_t, p_r, p_b);

        if (getChildCount() > 1) {
            // With widths of 100 and spacing 10, tab 0 keeps 0..100, tab 1 moves to 90..190 and
            // tab 2 to 180..280, ending at the measured 280.
            int accumulatedWidth = getChildAt(0).getRight() - scrollView.tabSpacing;
            for (int i = 1; i < getChildCount(); i++) {
                View child = getChildAt(i);
                int width = child.getRight() - child.getLeft();

                child.layout(accumulatedWidth, child.getTop(),
                        accumulatedWidth + width, child.getBottom());

                accumulatedWidth += (width - scrollView.tabSpacing);
            }
        }
    }


    @Override
    protected int getChildDrawingOrder(int p_childCount, int p_i) {
        // Four tabs with tab 1 selected draw in order 3, 2, 0, 1: right to left, with the selected
        // tab skipped in place and drawn last so it covers its neighbours. With no selection (-1)
        // the order is plain 3, 2, 1, 0.
        if (p_i == p_childCount - 1
                && scrollView.selectedIndex >= 0
                && scrollView.selectedIndex < p_childCount)
            return scrollView.selectedIndex;
        else {
            int iReverse = p_childCount - p_i - 1;
            if (iReverse <= scrollView.selectedIndex
                && iReverse > 0) {
                return iReverse - 1;
            }
            return iReverse;
        }
    }    
}
