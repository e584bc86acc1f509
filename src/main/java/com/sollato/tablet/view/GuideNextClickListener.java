/*
 * Forwards a click on the last guide page's next control to the guide view's done listener, and
 * does nothing when no listener is set.
 */
package com.sollato.tablet.view;

import android.view.View;

class GuideNextClickListener implements View.OnClickListener {
    final GuidePagerAdapter adapter;

    GuideNextClickListener(GuidePagerAdapter pagerAdapter) {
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
