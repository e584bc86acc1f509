package com.sollato.tablet.view;

import android.view.View;
import android.widget.TextView;

/**
 * The guide's action button: hides the guide and runs its action with the button as source.
 */
class ActionClickListener implements View.OnClickListener {
    final GuideView guideView;
    final TextView actionView;

    ActionClickListener(GuideView guideView, TextView actionView) {
        this.guideView = guideView;
        this.actionView = actionView;
    }

    @Override
    public void onClick(View v) {
        guideView.guideVisible = false;
        guideView.setVisibility(View.GONE);
        if (guideView.clickListener != null) {
            guideView.clickListener.onClick(actionView);
        }
    }
}
