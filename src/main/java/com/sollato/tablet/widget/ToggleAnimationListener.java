/*
 * Keeps a switch's pressed flag set while its toggle animation runs. When the animation ends, it
 * stores the animation's target state as the button's status and reports that state.
 */
package com.sollato.tablet.widget;

import android.view.animation.Animation;

class ToggleAnimationListener implements Animation.AnimationListener {
    final YesOrNoButton button;

    ToggleAnimationListener(YesOrNoButton btn) {
        button = btn;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        button.pressed = false;
        // The cast requires that this listener is attached only to ToggleAnimation instances.
        ToggleAnimation ta = (ToggleAnimation) animation;
        button.status = ta.isTargetChecked();
        // The image is refreshed only when a listener is set. Without one, the status changes but
        // refreshImage is not called.
        if (null != button.yesOrNoListener) {
            button.yesOrNoListener.onStateChanged(button, ta.isTargetChecked());
            button.refreshImage();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
        button.pressed = true;
    }

}
