/*
 * Draws one dot for each page of a ViewPager and fills the dot of the current page. setViewPager
 * registers the indicator as the pager's page-change listener. Callbacks arriving there update
 * currentPage and pass on to the listener set through setOnPageChangeListener. The page count is
 * read from the pager's adapter on every measure and draw, so notifyDataSetChanged only has to ask
 * for a new layout and a redraw.
 */
package com.sollato.tablet.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots under a ViewPager, one a page, the current page's dot filled. It takes the pager's
 * page-change callbacks and hands them on to the listener set here.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    /**
     * Both paints draw each circle: the fill only under the current page's dot, then the stroke on
     * top of it as a ring.
     */
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Dot radius in pixels: three density-independent pixels, for example 6 px at density 2.
     */
    private final float radius;
    private ViewPager viewPager;
    /**
     * Receives every pager callback after the indicator has handled it, so code that needs page
     * changes registers here rather than on the pager.
     */
    private ViewPager.OnPageChangeListener listener;
    /**
     * A value outside 0 to count - 1 fills no dot.
     */
    private int currentPage;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 3 * getResources().getDisplayMetrics().density;
        fillPaint.setColor(0xFFFFFFFF);
        strokePaint.setStyle(Paint.Style.STROKE);
        // The ring is a third of the radius thick, 2 px when the radius is 6.
        strokePaint.setStrokeWidth(radius / 3);
        strokePaint.setColor(0xFFDDDDDD);
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        // This replaces whatever listener the pager had, which is why other code listens through
        // setOnPageChangeListener.
        pager.setOnPageChangeListener(this);
        currentPage = pager.getCurrentItem();
        notifyDataSetChanged();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    public void setCurrentItem(int item) {
        if (viewPager != null) {
            viewPager.setCurrentItem(item);
        }
        // Kept even without a pager, so the dot still moves.
        currentPage = item;
        invalidate();
    }

    /**
     * Call after the pager's adapter or its page count changed.
     */
    public void notifyDataSetChanged() {
        requestLayout();
        invalidate();
    }

    /**
     * Gives 0 with no pager or no adapter, which measures an empty row and draws nothing.
     */
    private int getPageCount() {
        PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getPageCount();
        // Width is count diameters plus one radius between neighbours, plus padding and one pixel
        // of rounding room. With 3 pages and radius 6: 36 + 12 + 1 = 49 px before padding.
        int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * radius
                + Math.max(count - 1, 0) * radius + 1);
        int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius + 1);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        if (count == 0) {
            return;
        }
        // Dots are three radii apart and centred in the view.
        float step = 3 * radius;
        // Centre of the first dot, with the row centred across the full width. At width 49, 3 dots
        // and radius 6: (49 - 48) / 2 + 6 = 6.5, then 24.5 and 42.5.
        float left = (getWidth() - (count * 2 * radius + (count - 1) * radius)) / 2 + radius;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            float cx = left + i * step;
            if (i == currentPage) {
                canvas.drawCircle(cx, cy, radius, fillPaint);
            }
            canvas.drawCircle(cx, cy, radius, strokePaint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Redrawn before passing on, so the right dot is filled even when no listener is set.
        currentPage = position;
        invalidate();
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
