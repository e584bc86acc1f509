/*
 * Moves a widget button vertically by writing each animated value into its bottom margin.
 */
package com.sollato.tablet.floatingwidget;

import android.animation.ValueAnimator;
import android.widget.RelativeLayout;

class BottomMarginUpdater implements ValueAnimator.AnimatorUpdateListener {
    final WidgetButton widget;

    BottomMarginUpdater(WidgetButton widgetButton) {
        widget = widgetButton;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) widget.getLayoutParams();
        // The animator must produce Integer values and the button must sit in a RelativeLayout, or
        // the casts throw.
        params.bottomMargin = (Integer) animation.getAnimatedValue();
        widget.setLayoutParams(params);
    }
}
