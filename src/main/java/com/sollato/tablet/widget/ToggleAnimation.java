/*
 * Animation for a yes-or-no switch. On each frame it sets the button's pressed thumb offset
 * between zero and the full thumb offset, moving toward the target state, and redraws the button.
 * With thumbOffset 40 at interpolated time 0.25, checking gives 10 and unchecking gives 30.
 */
package com.sollato.tablet.widget;

import android.view.animation.Animation;
import android.view.animation.Transformation;

class ToggleAnimation extends Animation {
    final YesOrNoButton button;
    private boolean targetChecked;

    public ToggleAnimation(YesOrNoButton btn, boolean isChecked) {
        super();
        button = btn;
        targetChecked = isChecked;
    }

    @Override
    protected void applyTransformation(float interpolatedTime,
            Transformation transformation) {
        if (targetChecked) {
            button.pressedThumbOffset = (int) (button.thumbOffset * interpolatedTime);
        } else {
            button.pressedThumbOffset = (int) (button.thumbOffset * (1.0f - interpolatedTime));
        }
        button.invalidate();
    }

    public boolean isTargetChecked() {
        return targetChecked;
    }
}
