/*
 * Click handler that, only while the guide view shows its auto-hide guide, returns the tab to mode
 * 0, refreshes the title and brings back the web view.
 */
package com.sollato.tablet.floating;

import android.view.View;

class HideGuideClickListener implements View.OnClickListener {
    final WinTab tab;

    HideGuideClickListener(WinTab tab) {
        this.tab = tab;
    }

    @Override
    public void onClick(View arg0) {
        if ((null != tab.guideView) && tab.guideView.isAutoHideShowing()) {
            tab.mode = 0;
            tab.titleBar.setMode(tab.mode);
            tab.titleBar.setTitle(tab.getTitle());
            tab.replaceFavoriteWithWebView();
        }
    }
}
