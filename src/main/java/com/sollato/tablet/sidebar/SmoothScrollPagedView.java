/*
 * Paged view that keeps the base scrolling when getScrollMode returns 1, as it does unless a
 * subclass overrides it. In any other mode, snaps run through its own Scroller with a
 * TensionInterpolator: velocity snaps overshoot and plain snapToPage calls do not. In that mode,
 * when computeScrollHelper returns false and touchState is 1, computeScroll also moves the
 * position part of the way to targetScrollX on each frame.
 */
package com.sollato.tablet.sidebar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public abstract class SmoothScrollPagedView extends PagedView {
    /**
     * Cached once in init, and the other fields are set only in non-1 modes. None may get an
     * initializer, since init runs inside the base constructor and an initializer would then
     * overwrite its values.
     */
    int nativeScrollMode;
    /**
     * Negative, since log(0.75) < 0, so a 16 ms frame gives exp(0.016 / DECAY_CONSTANT) = 0.75.
     */
    private static final float DECAY_CONSTANT = (float) (0.016 / Math.log(0.75));
    private Interpolator overshootInterpolator;
    private float durationScale;
    private float velocityScale;

    public SmoothScrollPagedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmoothScrollPagedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Runs from the base constructor. Outside mode 1 the pages overshoot a little on a snap and a
     * drag eases towards the finger in computeScroll.
     */
    @Override
    protected void init() {
        super.init();
        nativeScrollMode = getScrollMode();
        deferScrollUpdate = nativeScrollMode != 1;
        if (nativeScrollMode != 1) {
            overshootInterpolator = new TensionInterpolator();
            scroller = new Scroller(getContext(), overshootInterpolator);
            velocityScale = 2500.0f;
            durationScale = 0.4f;
        }
    }

    protected int getScrollMode() {
        return 1;
    }

    //Smooth pan to center of nearest scrollable screen
    @Override
    protected void snapToDestination() {
        if (nativeScrollMode == 1) {
            super.snapToDestination();
        } else {
            snapToPageWithVelocity(getPageNearestToCenterOfScreen(), 0);
        }
    }
    
    //Smooth pan to scrollable screen index index
    @Override
    protected void snapToPageWithVelocity(int which, int velocity) {
        if (nativeScrollMode == 1) {
            super.snapToPageWithVelocity(which, velocity);
        } else {
            animateToPage(which, velocity, true);
        }
    }
    
    private void animateToPage(int which, int velocity, boolean hasTension) {
        // The target is clamped to the existing pages and the page count to at least 1, so a snap
        // to the current page still gets full tension and a 200 ms base.
        final int screen = Math.max(0, Math.min(which, getChildCount() - 1));
        final int pageDelta = Math.max(1, Math.abs(screen - currentPage));
        final int newX = getChildOffset(screen) - getRelativeChildOffset(screen);
        final int delta = newX - currentScrollX;
        int duration = (pageDelta + 1) * 100;

        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }

        // Tension falls with distance: 1.3 for one page, 0.65 for two.
        if (hasTension) {
            ((TensionInterpolator) overshootInterpolator).setTensionForPages(pageDelta);
        } else {
            ((TensionInterpolator) overshootInterpolator).disableTension();
        }

        velocity = Math.abs(velocity);
        if (velocity > 0) {
            // Example: a one-page snap starts at 200 ms; at velocity 5000 it adds 200 / (5000 /
            // 2500) * 0.4 = 40 for 240 ms, and with no velocity it adds 100 for 300 ms.
            duration += ((duration / (((float) velocity / velocityScale)))) * durationScale;
        } else {
            duration += 100;
        }

        startPageScroll(screen, delta, duration);
    }

    //Smooth scroll to screen index index from current position
    @Override
    protected void snapToPage(int which) {
        if (nativeScrollMode == 1) {
            super.snapToPage(which);
        } else {
            animateToPage(which, 0, false);
        }
    }

    @Override
    public void computeScroll() {
        if (nativeScrollMode == 1) {
            super.computeScroll();
        } else if (!computeScrollHelper() && touchState == 1) {
            // Exponential decay of the scroll position towards the target
            float frameTime = System.nanoTime() / 1000000000.0f;
            float elapsedTime = frameTime - lastFrameTime;
            float e_pow = (float) Math.exp(elapsedTime / DECAY_CONSTANT);
            float exp_delta = targetScrollX - currentScrollX;
            // Example: 16 ms after the last frame, with the view at 0 and targetScrollX 400, e_pow
            // is 0.75 and the view moves to 300.
            int newScrollX = Math.round(exp_delta * e_pow +  currentScrollX);
            scrollTo(newScrollX, getScrollY());

            lastFrameTime = frameTime;
            // Redraws continue only while the gap measured before this step exceeds one pixel.
            if (exp_delta > 1.0f || exp_delta < -1.0f) {
                invalidate();
            }
        }
    }
}
