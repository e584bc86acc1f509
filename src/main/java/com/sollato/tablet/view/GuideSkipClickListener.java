/*
 * Forwards a click on the last guide page's skip control to the guide view's done listener, so
 * skip ends the guide the same way next does. A null listener makes the click do nothing.
 */
package com.sollato.tablet.view;

import android.view.View;

class GuideSkipClickListener implements View.OnClickListener {
    final GuidePagerAdapter adapter;

    GuideSkipClickListener(GuidePagerAdapter pagerAdapter) {
        super();
        adapter = pagerAdapter;
    }

    @Override
    public void onClick(View view) {
        if(adapter.guideView.doneListener != null) {
            adapter.guideView.doneListener.onClick(view);
        }
    }
}
