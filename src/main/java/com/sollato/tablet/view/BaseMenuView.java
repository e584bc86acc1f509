/*
 * Base for menu panels that animate in and out over a BrowserActivity. Each constructor takes the
 * activity, both browser controllers and the shared BrowserSettings from the context, so the view
 * needs a BrowserActivity context or the cast fails. show and dismiss start animations from
 * overridable factories and share one MenuAnimationListener. That listener clears animating when
 * an animation ends and, for the dismiss animation, notifies dismissListener and hides the view.
 */
package com.sollato.tablet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.sollato.tablet.BrowserActivity;
import com.sollato.tablet.BrowserController;
import com.sollato.tablet.BrowserController2;
import com.sollato.tablet.browser.BrowserSettings;

public abstract class BaseMenuView extends LinearLayout {
    protected BrowserActivity activity;
    protected BrowserController controller;
    protected BrowserController2 secondController;
    protected BrowserSettings settings;

    /**
     * Set when a show or dismiss animation starts and cleared by
     * MenuAnimationListener.onAnimationEnd; while it is set, both show and dismiss return at once.
     */
    boolean animating;
    /**
     * Package-private so that MenuAnimationListener can tell a dismiss end from a show end by
     * identity.
     */
    Animation dismissAnimation;
    public MenuDismissListener dismissListener;
    
    public BaseMenuView(Context context) {
        super(context);
        initControllers();
    }

    public BaseMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initControllers();
    }

    public BaseMenuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initControllers();
    }

    private void initControllers() {
        activity = (BrowserActivity) this.getContext();
        controller = activity.getBrowserController();
        secondController = activity.getSecondController();
        settings = BrowserSettings.getInstance();
    }

    private Animation showAnimation;
    private Animation.AnimationListener animationListener = new MenuAnimationListener(this);

    public void show() {
        // Does nothing while the activity is paused or a transition is running, so a show that
        // arrives during a dismiss is dropped, not queued.
        if (activity.isPaused() || animating) {
            return;
        }
        setVisibility(View.VISIBLE);

        // Each animation is created once and then reused, which keeps the identity check in
        // MenuAnimationListener valid.
        if (showAnimation == null) {
            showAnimation = getShowAnimation();
            showAnimation.setAnimationListener(animationListener);
        }
        clearAnimation();
        setAnimation(showAnimation);
        showAnimation.start();
        animating = true;
    }

    public void dismiss(boolean withAnimation) {
        if (animating) {
            return;
        }
        // Without animation the listener is told before the view goes GONE, the same order
        // MenuAnimationListener uses.
        if (!withAnimation) {
            if (dismissListener != null) {
                dismissListener.onDismissed(this);
            }
            setVisibility(View.GONE);
        } else {
            if (dismissAnimation == null) {
                dismissAnimation = getDismissAnimation();
                dismissAnimation.setAnimationListener(animationListener);
            }
            clearAnimation();
            setAnimation(dismissAnimation);
            dismissAnimation.start();
            animating = true;
        }
    }

    public boolean isAnimating() {
        return animating;
    }

    public boolean isShowing() {
        return (getVisibility() == View.VISIBLE);
    }

    /**
     * Enables or disables the menu and every view in it.
     */
    public void setMenuEnabled(boolean enabled) {
        setEnabled(this, enabled);
    }

    /**
     * Recurses depth-first, so views in nested groups are reached at every level.
     */
    private static void setEnabled(View view, boolean enabled) {
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setEnabled(group.getChildAt(i), enabled);
            }
        }
    }

    public void setOnMenuDismissListener(MenuDismissListener listener) {
        dismissListener = listener;
    }

    protected Animation getShowAnimation() {
        return AnimationUtils.loadAnimation(activity, 2130968588);
    }

    protected Animation getDismissAnimation() {
        return AnimationUtils.loadAnimation(activity, 2130968593);
    }
    
    /**
     * Consumes every touch, so taps on the menu's empty areas do not reach views beneath it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return true;
    }
}
