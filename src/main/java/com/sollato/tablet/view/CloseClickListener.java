package com.sollato.tablet.view;

import android.view.View;

/**
 * The guide's close button: hides the guide, then runs the guide's action if it was set to run
 * on dismiss.
 */
class CloseClickListener implements View.OnClickListener {
    final GuideView guideView;

    CloseClickListener(GuideView guideView) {
        this.guideView = guideView;
    }

    @Override
    public void onClick(View v) {
        guideView.guideVisible = false;
        guideView.setVisibility(View.GONE);
        guideView.triggerClick();
    }
}
