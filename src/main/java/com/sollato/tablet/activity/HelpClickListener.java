/*
 * Click listener that starts the feedback email through BrowserUtils, but only when the clicked
 * view exists and is visible. Hidden or invisible views do nothing.
 */
package com.sollato.tablet.activity;

import android.view.View;

import com.sollato.tablet.util.BrowserUtils;

class HelpClickListener implements View.OnClickListener {
    final HelpActivity activity;

    HelpClickListener(HelpActivity a) {
        activity = a;
    }

    @Override
    public void onClick(View v) {
        if(v != null && v.getVisibility() == View.VISIBLE)
            BrowserUtils.sendFeedbackEmail(activity);
    }
}
