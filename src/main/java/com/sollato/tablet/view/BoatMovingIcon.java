/*
 * Floating icon that the user drags around its RelativeLayout parent and taps like a button,
 * handling its own touches in onTouch. A drag moves the icon by changing its top and left margins,
 * bounded by clampTop and clampLeft. On release the position is stored in BrowserSettings,
 * separately for landscape and portrait. restorePosition reads the stored spot for the current
 * orientation on demand and after each configuration change, falling back to the bottom-left
 * corner when none is stored.
 */
package com.sollato.tablet.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sollato.tablet.R;
import com.sollato.tablet.browser.BrowserSettings;
import com.sollato.tablet.util.Logger;

public class BoatMovingIcon extends ImageView implements View.OnTouchListener {

    private int lastRawX;
    private int lastRawY;
    private int downRawX;
    private int downRawY;
    /**
     * tapPending is set on each down and cleared by cancelTap or a click; longPressed is reset on
     * down and, when set, stops the up from clicking.
     */
    boolean tapPending, longPressed;
    private boolean dragging = false;
    /**
     * Gap kept from the right edge by clampLeft and from the left edge in the default position.
     */
    private int edgeMargin = getResources().getDimensionPixelSize(R.dimen.boat_moving_margin);
    private CheckForTapRunnable tapRunnable = null;
    private LongPressCheckTask longPressRunnable;

    public BoatMovingIcon(Context context) {
        super(context);
    }

    public BoatMovingIcon(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BoatMovingIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        registerTouchListener();
    }

    private void registerTouchListener() {
        // Enable dragging
        setOnTouchListener(this);
    }

    public void refreshPosition() {
        restorePosition();
    }

    public void show() {
        if (getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
            startEntranceAnimation();
        }
    }

    private void startEntranceAnimation() {
        startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.boat_moving_show));
    }

    public void hide() {
        if (getVisibility() == View.VISIBLE) {
            setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int eventX = (int) event.getRawX();
        int eventY = (int) event.getRawY();
        // These measure the previous event's position from the down point, so the first move after
        // a down always reads 0 and the 10 px check below uses the prior event.
        int deltaX = lastRawX - downRawX;
        int deltaY = lastRawY - downRawY;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastRawX = eventX;
                lastRawY = eventY;
                downRawX = lastRawX;
                downRawY = lastRawY;

                {
                    longPressed = false;
                    tapPending = true;
                    if (tapRunnable == null) {
                        tapRunnable = new CheckForTapRunnable(this);
                    }
                    // The tap runnable is created once and reused for every down.
                    postDelayed(tapRunnable, ViewConfiguration.getTapTimeout());
                }
                break;

            // A cancel clears tapPending before falling through, so it never clicks, but a cancel
            // during a drag still saves the position.
            case MotionEvent.ACTION_CANCEL:
                cancelTap();
                cancelLongPressCheck();
                //no break here, keep behav same as up
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dragging = false;
                    savePosition();
                    setPressed(false);
                } else if (tapPending) {
                    if (!longPressed) {
                        cancelLongPressCheck();
                        tapPending = false;
                        // onTouch consumes every event, so the click is fired here by hand.
                        performClick();
                    }
                    cancelTap();
                }
                break;

            case MotionEvent.ACTION_MOVE:
                int moveX = eventX - lastRawX;
                int moveY = eventY - lastRawY;

                lastRawX = eventX;
                lastRawY = eventY;

                // Movement before dragging starts is absorbed: lastRawX/Y still advance, so only
                // motion after this point moves the icon.
                if (Math.abs(deltaX) < 10 && Math.abs(deltaY) < 10) {
                    break;
                }

                dragging = true;
                cancelTap();
                cancelLongPressCheck();

                RelativeLayout.LayoutParams parms = (RelativeLayout.LayoutParams) getLayoutParams();
                // Passing 0 removes the bottom and left alignment rules so the top and left
                // margins alone place the icon; the bottom margin is zeroed to match.
                parms.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                parms.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                ViewGroup container = (ViewGroup) getParent();
                // The vertical range comes from the parent's height, or from the display height
                // when there is no parent.
                int containerH = container != null ? container.getHeight() : getDisplayHeight();
                int y = clampTop(parms.topMargin + moveY, containerH);
                int x = clampLeft(parms.leftMargin + moveX, getDisplayWidth());
                parms.bottomMargin = 0;
                parms.topMargin = y;
                parms.leftMargin = x;
                setLayoutParams(parms);
                break;
        }
        return true;
    }

    private void savePosition() {
        RelativeLayout.LayoutParams parms = (RelativeLayout.LayoutParams) getLayoutParams();
        BrowserSettings brs = BrowserSettings.getInstance();
        Configuration origConfig = getContext().getResources().getConfiguration();
        if (origConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            brs.setFsLandPosition(getContext(), parms.leftMargin, parms.topMargin);
        } else {
            brs.setFsPortPosition(getContext(), parms.leftMargin, parms.topMargin);
        }
    }

    private int clampTop(int y, int containerH) {
        // Keeps the icon inside [0, containerH - height]: with containerH 1000 and height 80, y =
        // 950 becomes 920, and an icon taller than the container ends at 0.
        if (getHeight() + y > containerH) {
            y = containerH - getHeight();
        }
        if (y < 0) {
            y = 0;
        }
        return y;
    }

    private int clampLeft(int x, int dislpayW) {
        // Only a position past the right edge moves, and then to edgeMargin inside it: with
        // display width 1280, icon 80 and margin 16, x = 1250 becomes 1184, while x = 1200 stays.
        if (dislpayW - getWidth() - x < 0) {
            x = dislpayW - edgeMargin - getWidth();
        }
        if (x < 0) {
            x = 0;
        }
        return x;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        restorePosition();
    }

    private void restorePosition() {
        RelativeLayout.LayoutParams parms = (RelativeLayout.LayoutParams) getLayoutParams();
        BrowserSettings brs = BrowserSettings.getInstance();
        Context ctx = getContext();
        int left, top;
        if (ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            left = brs.getFsLandLeft(ctx);
            top = brs.getFsLandTop(ctx);
        } else {
            left = brs.getFsPortLeft(ctx);
            top = brs.getFsPortTop(ctx);
        }

        // -1 in either coordinate means nothing was stored for this orientation.
        if (left == -1 || top == -1) {
            // default position
            parms.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            parms.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            parms.bottomMargin = getContext().getResources()
                    .getDimensionPixelSize(R.dimen.sidebar_bottom_margin);
            parms.topMargin = 0;
            parms.leftMargin = edgeMargin;
        } else {
            // Stored values are clamped against the display size, which may have changed since
            // they were saved.
            left = clampLeft(left, getDisplayWidth());
            top = clampTop(top, getDisplayHeight());
            parms.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            parms.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            parms.bottomMargin = 0;
            parms.topMargin = top;
            parms.leftMargin = left;
        }
        setLayoutParams(parms);
    }

    private int getDisplayWidth() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    private int getDisplayHeight() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return (int) (metrics.heightPixels - 0 * metrics.density);
    }

    final void scheduleLongPress(int delay) {
        longPressed = false;
        Logger.e("BMI", "checkForLongClick -----");

        if (longPressRunnable == null) {
            longPressRunnable = new LongPressCheckTask(this);
        }
        // delay is subtracted from the long-press timeout: with a 500 ms timeout and delay 100,
        // the check fires 400 ms later. Reusing one runnable lets cancelLongPressCheck remove it.
        postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout() - delay);
    }

    private void cancelTap() {
        tapPending = false;
        if (tapRunnable != null) {
            removeCallbacks(tapRunnable);
        }
    }

    private void cancelLongPressCheck() {
        if (longPressRunnable != null) {
            removeCallbacks(longPressRunnable);
        }
    }
}
