/*
 * Relays show-animation events to the button's WidgetAnimationCallback without changing its
 * visibility.
 */
package com.sollato.tablet.floatingwidget;

import android.animation.Animator;

class ShowAnimatorListener implements Animator.AnimatorListener {
    final WidgetButton widget;
    private boolean cancelled;

    ShowAnimatorListener(WidgetButton widgetButton) {
        widget = widgetButton;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        cancelled = false;
        widget.listener.onShowStart();
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Android still calls onAnimationEnd after a cancel; the flag keeps onShowEnd from being
        // reported twice.
        if (!cancelled) {
            widget.listener.onShowEnd();
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        cancelled = true;
        widget.listener.onShowEnd();
    }
}
