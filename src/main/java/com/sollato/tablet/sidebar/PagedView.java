/*
 * Children are measured to exactly the view's size in onMeasure and laid end to end by onLayout. A
 * horizontal move past the touch slop becomes a drag: onInterceptTouchEvent and onTouchEvent share
 * touchState and the last finger position, and the drag shifts targetScrollX. On release a page is
 * chosen from the fling velocity or from the page nearest the centre, and the Scroller animates to
 * it. computeScroll steps the Scroller through scrollTo and, once it stops, makes nextPage current
 * and calls onPageEndMoving, which pairs with the single onPageBeginMoving call at the start.
 */
package com.sollato.tablet.sidebar;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * A horizontal pager: each child is one page as large as the view. A drag moves the pages with the
 * finger; on release they snap to the nearest page, or on to the next one after a fling.
 */
public abstract class PagedView extends ViewGroup {
    protected static final int TOUCH_STATE_REST = 0;
    protected static final int TOUCH_STATE_SCROLLING = 1;
    private static final int INVALID_PAGE = -1;
    private static final int PAGE_SNAP_DURATION = 300;
    private static final int MIN_FLING_VELOCITY = 500;

    /**
     * Index of the page at rest; during a snap the target waits in nextPage until
     * computeScrollHelper commits it.
     */
    protected int currentPage;
    /**
     * Target of the running snap, or INVALID_PAGE when none is pending; computeScrollHelper uses
     * it to tell a finished snap from an idle view.
     */
    private int nextPage = INVALID_PAGE;
    /** The scroll position last set through scrollTo. */
    protected int currentScrollX;
    /** Where a drag wants the pages; a subclass that defers updates eases towards it. */
    protected float targetScrollX;
    protected Scroller scroller;
    protected int touchState = TOUCH_STATE_REST;
    /** Time of the last eased frame, in seconds, for subclasses that defer updates. */
    protected float lastFrameTime;
    /** When set, a drag only moves targetScrollX and computeScroll moves the pages. */
    protected boolean deferScrollUpdate;
    /**
     * Set by whichever of startDrag or startPageScroll comes first and cleared only when a snap
     * ends, so a drag followed by a snap gives one onPageBeginMoving and one onPageEndMoving.
     */
    private boolean pageMoving;
    /**
     * Makes the first layout with children jump to currentPage, which may have been restored
     * before the page sizes were known.
     */
    private boolean firstLayout = true;

    private VelocityTracker velocityTracker;
    private float downMotionX;
    private float lastMotionX;
    private float lastMotionY;
    private int touchSlop;
    private int maxFlingVelocity;

    public PagedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Runs from the constructor, so an override runs before the subclass's own field initializers
     * have been applied.
     */
    protected void init() {
        scroller = new Scroller(getContext());
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        touchSlop = configuration.getScaledTouchSlop();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Each page gets exactly the view's size, which keeps getRelativeChildOffset at 0.
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidthSpec, childHeightSpec);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int childLeft = getRelativeChildOffset(0);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                child.layout(childLeft, 0, childLeft + child.getMeasuredWidth(),
                        child.getMeasuredHeight());
                childLeft += child.getMeasuredWidth();
            }
        }
        if (firstLayout && getChildCount() > 0) {
            firstLayout = false;
            setCurrentPage(currentPage);
        }
    }

    /** Jumps to the page without animating. */
    protected void setCurrentPage(int page) {
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }
        // Clamped into the page range; with no children getChildCount() - 1 is -1, so the page
        // becomes 0 and no scroll happens.
        currentPage = Math.max(0, Math.min(page, getChildCount() - 1));
        if (getChildCount() > 0) {
            scrollTo(getChildOffset(currentPage) - getRelativeChildOffset(currentPage), 0);
        }
        invalidate();
    }

    @Override
    public void scrollTo(int x, int y) {
        currentScrollX = x;
        // During a drag the finger owns targetScrollX, so scrolls made along the way, such as
        // eased frames, must not reset it; at any other time the target follows the real position.
        if (touchState != TOUCH_STATE_SCROLLING) {
            targetScrollX = x;
        }
        super.scrollTo(x, y);
    }

    /** Left edge of the page in scroll coordinates. */
    protected int getChildOffset(int index) {
        int offset = getRelativeChildOffset(0);
        for (int i = 0; i < index && i < getChildCount(); i++) {
            offset += getChildAt(i).getMeasuredWidth();
        }
        return offset;
    }

    /** Gap that centres the page in the view; 0 for pages as wide as the view. */
    protected int getRelativeChildOffset(int index) {
        if (index < 0 || index >= getChildCount()) {
            return 0;
        }
        // Example: an 800 px view and a 600 px page give (800 - 600) / 2 = 100.
        return (getMeasuredWidth() - getChildAt(index).getMeasuredWidth()) / 2;
    }

    protected int getPageNearestToCenterOfScreen() {
        // Example: an 800 px view scrolled to 500 has its centre at 900; page 0's centre at 400 is
        // 500 away and page 1's at 1200 is 300 away, so page 1 wins. The strict < keeps the lower
        // page on a tie, and with no children currentPage is returned.
        int screenCenter = currentScrollX + getMeasuredWidth() / 2;
        int nearest = currentPage;
        int nearestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int childCenter = getChildOffset(i) + child.getMeasuredWidth() / 2;
            int distance = Math.abs(childCenter - screenCenter);
            if (distance < nearestDistance) {
                nearestDistance = distance;
                nearest = i;
            }
        }
        return nearest;
    }

    protected void snapToDestination() {
        snapToPage(getPageNearestToCenterOfScreen(), PAGE_SNAP_DURATION);
    }

    /** A faster fling gives a shorter snap, never under a third of the normal one. */
    protected void snapToPageWithVelocity(int whichPage, int velocity) {
        int duration = PAGE_SNAP_DURATION;
        if (velocity != 0) {
            // The second term is 300000 / |velocity| ms: 1500 px/s gives 200 ms, and 6000 gives
            // 50, which is raised to the 100 ms floor; at 600 px/s it gives 500 ms, longer than a
            // plain snap.
            duration = Math.max(PAGE_SNAP_DURATION / 3,
                    PAGE_SNAP_DURATION * MIN_FLING_VELOCITY * 2 / Math.abs(velocity));
        }
        snapToPage(whichPage, duration);
    }

    protected void snapToPage(int whichPage) {
        snapToPage(whichPage, PAGE_SNAP_DURATION);
    }

    private void snapToPage(int whichPage, int duration) {
        int page = Math.max(0, Math.min(whichPage, getChildCount() - 1));
        int newX = getChildOffset(page) - getRelativeChildOffset(page);
        // Stopping the running scroll first makes the new one start from currentScrollX, which
        // scrollTo kept in step with the old animation.
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }
        startPageScroll(page, newX - currentScrollX, duration);
    }

    /** Scrolls by delta over duration ms; the page becomes current when the scroll ends. */
    protected void startPageScroll(int whichPage, int delta, int duration) {
        nextPage = whichPage;
        if (!pageMoving) {
            pageMoving = true;
            onPageBeginMoving();
        }
        scroller.startScroll(currentScrollX, 0, delta, 0, duration);
        invalidate();
    }

    /** Returns true while a page scroll is running or has just ended. */
    protected boolean computeScrollHelper() {
        if (scroller.computeScrollOffset()) {
            // Going through scrollTo keeps currentScrollX, and outside a drag targetScrollX, in
            // step with the animation.
            scrollTo(scroller.getCurrX(), getScrollY());
            invalidate();
            return true;
        } else if (nextPage != INVALID_PAGE) {
            currentPage = nextPage;
            nextPage = INVALID_PAGE;
            pageMoving = false;
            onPageEndMoving();
            return true;
        }
        return false;
    }

    @Override
    public void computeScroll() {
        computeScrollHelper();
    }

    /** Called when the pages start moving, by a drag or a snap. */
    protected void onPageBeginMoving() {
    }

    /** Called when the pages have come to rest on currentPage. */
    protected void onPageEndMoving() {
    }

    protected boolean isPageMoving() {
        return pageMoving;
    }

    /** Takes the touch over once it moves sideways further than the touch slop. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downMotionX = lastMotionX = ev.getX();
            lastMotionY = ev.getY();
            // A touch that lands while a snap is still animating is taken at once, so the user can
            // catch the moving pages.
            touchState = scroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
            break;
        case MotionEvent.ACTION_MOVE:
            if (touchState == TOUCH_STATE_REST) {
                float dx = Math.abs(ev.getX() - lastMotionX);
                float dy = Math.abs(ev.getY() - lastMotionY);
                // Only a mostly horizontal move past the slop starts a drag, which leaves vertical
                // gestures to the children.
                if (dx > touchSlop && dx > dy) {
                    startDrag(ev.getX());
                }
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            touchState = TOUCH_STATE_REST;
            break;
        }
        // Returning true hands this gesture's later events to onTouchEvent instead of the child.
        return touchState == TOUCH_STATE_SCROLLING;
    }

    private void startDrag(float x) {
        touchState = TOUCH_STATE_SCROLLING;
        lastMotionX = x;
        // The drag starts from where the pages are now, even in the middle of an animation.
        targetScrollX = currentScrollX;
        if (!pageMoving) {
            pageMoving = true;
            onPageBeginMoving();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Obtained on the first event of a gesture and recycled on up or cancel, so each gesture
        // gets its own tracker.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            if (!scroller.isFinished()) {
                scroller.abortAnimation();
            }
            downMotionX = lastMotionX = ev.getX();
            break;
        case MotionEvent.ACTION_MOVE:
            // Here the touch came straight to this view because no child took it, so only the
            // horizontal slop is checked.
            if (touchState != TOUCH_STATE_SCROLLING) {
                if (Math.abs(ev.getX() - lastMotionX) > touchSlop) {
                    startDrag(ev.getX());
                }
                break;
            }
            // Moving the finger left gives a positive delta, which scrolls towards later pages.
            float delta = lastMotionX - ev.getX();
            lastMotionX = ev.getX();
            targetScrollX += delta;
            // In deferred mode only the target and the frame time change; a subclass's
            // computeScroll must then move the pages.
            if (deferScrollUpdate) {
                lastFrameTime = System.nanoTime() / 1000000000.0f;
                invalidate();
            } else {
                scrollTo(Math.round(targetScrollX), getScrollY());
            }
            break;
        case MotionEvent.ACTION_UP:
            if (touchState == TOUCH_STATE_SCROLLING) {
                // Velocity in pixels per second, capped at the platform's maximum fling speed; a
                // positive value means the finger moved right.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                int velocity = (int) velocityTracker.getXVelocity();
                touchState = TOUCH_STATE_REST;
                // A fling goes to the neighbouring page only when its speed, its direction since
                // the down event and the page bounds all agree; otherwise the nearest page wins.
                // Example: a rightward fling at 1200 px/s on page 2 snaps to page 1.
                if (velocity > MIN_FLING_VELOCITY && ev.getX() > downMotionX && currentPage > 0) {
                    snapToPageWithVelocity(currentPage - 1, velocity);
                } else if (velocity < -MIN_FLING_VELOCITY && ev.getX() < downMotionX
                        && currentPage < getChildCount() - 1) {
                    snapToPageWithVelocity(currentPage + 1, velocity);
                } else {
                    snapToDestination();
                }
            }
            releaseVelocityTracker();
            break;
        case MotionEvent.ACTION_CANCEL:
            if (touchState == TOUCH_STATE_SCROLLING) {
                touchState = TOUCH_STATE_REST;
                snapToDestination();
            }
            releaseVelocityTracker();
            break;
        }
        // Always consumes the event, so the rest of the gesture keeps coming here.
        return true;
    }

    private void releaseVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        SavedState state = new SavedState(super.onSaveInstanceState());
        state.currentPage = currentPage;
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Assumes the state came from onSaveInstanceState above.
        SavedState saved = (SavedState) state;
        super.onRestoreInstanceState(saved.getSuperState());
        currentPage = saved.currentPage;
        // Re-arming firstLayout makes the next layout jump to the restored page without animating.
        firstLayout = true;
        requestLayout();
    }

    /** Keeps the current page across a recreated activity. */
    public static class SavedState extends BaseSavedState {
        public static final Parcelable.Creator CREATOR = new SavedStateCreator();

        int currentPage;

        SavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * Must read in the order writeToParcel writes: the superclass state first, then the page.
         */
        SavedState(Parcel in) {
            super(in);
            currentPage = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(currentPage);
        }
    }
}
