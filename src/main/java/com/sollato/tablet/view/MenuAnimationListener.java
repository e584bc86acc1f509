/*
 * Shared animation listener for BaseMenuView. The end of any animation clears animating. Only the
 * dismiss animation, matched by identity, also notifies dismissListener and then hides the view.
 */
package com.sollato.tablet.view;

import android.view.View;
import android.view.animation.Animation;

import com.sollato.tablet.util.Logger;

class MenuAnimationListener implements Animation.AnimationListener {
    final BaseMenuView menuView;

    MenuAnimationListener(BaseMenuView menu) {
        this.menuView = menu;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        Logger.verbose("MenuBase", "onAnimationEnd");
        menuView.animating = false;
        if (animation == menuView.dismissAnimation) {
            if (menuView.dismissListener != null) {
                menuView.dismissListener.onDismissed(menuView);
            }

            // Notifying before going GONE matches the order dismiss(false) uses.
            menuView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
