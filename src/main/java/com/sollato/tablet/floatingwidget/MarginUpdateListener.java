/*
 * Copies each animated integer into the button's bottom margin and reapplies the layout params, so
 * the button moves to that height on every animation frame.
 */
package com.sollato.tablet.floatingwidget;

import android.animation.ValueAnimator;
import android.widget.RelativeLayout;

class MarginUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final WidgetButton button;

    MarginUpdateListener(WidgetButton button) {
        this.button = button;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) button.getLayoutParams();
        params.bottomMargin = (Integer) animator.getAnimatedValue();
        button.setLayoutParams(params);
    }
}
