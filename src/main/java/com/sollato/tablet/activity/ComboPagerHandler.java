/*
 * Handles any message by selecting the pager's current page on the combo screen, but only while no
 * current view is set; the message contents are ignored.
 */
package com.sollato.tablet.activity;

import android.os.Handler;
import android.os.Message;

class ComboPagerHandler extends Handler {
    final ComboActivity activity;

    ComboPagerHandler(ComboActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void handleMessage(Message msg) {
        if (activity.currentView == null) {
        	activity.onPageSelected(activity.pager.getCurrentItem());
        }
    }
}
