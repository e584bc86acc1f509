/*
 * Tracks the overlay icon's fade: iconAnimating is true from the animation's start until its end,
 * and at the end the icon is also set GONE.
 */
package com.sollato.tablet.view;

import android.view.View;
import android.view.animation.Animation;

class OverlayIconFadeListener implements android.view.animation.Animation.AnimationListener {
    final MyOverlayView overlay;

    OverlayIconFadeListener(MyOverlayView myoverlayview) {
        overlay = myoverlayview;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        overlay.iconAnimating = false;
        overlay.overlayIcon.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
        overlay.iconAnimating = true;
    }
}
