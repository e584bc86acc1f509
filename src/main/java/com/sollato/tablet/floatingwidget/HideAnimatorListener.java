/*
 * Relays hide-animation events to the button's WidgetAnimationCallback and sets the button to GONE
 * once a hide ends normally.
 */
package com.sollato.tablet.floatingwidget;

import android.animation.Animator;
import android.view.View;

class HideAnimatorListener implements Animator.AnimatorListener {
    final WidgetButton widget;
    private boolean cancelled;

    HideAnimatorListener(WidgetButton widgetButton) {
        widget = widgetButton;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        cancelled = false;
        widget.listener.onHideStart();
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Android calls onAnimationEnd after onAnimationCancel, so this flag keeps a cancelled
        // hide from reporting onHideEnd twice and leaves the button visible.
        if (cancelled) {
            return;
        }
        widget.setVisibility(View.GONE);
        widget.listener.onHideEnd();
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        cancelled = true;
        widget.listener.onHideEnd();
    }
}
