/*
 * Click handler that acts only while the guide view reports isGuideShowing: the tab goes back to
 * mode 0, its title is refreshed and the web view returns.
 */
package com.sollato.tablet.floating;

import android.view.View;

class ShowGuideClickListener implements View.OnClickListener {
    final WinTab tab;

    ShowGuideClickListener(WinTab tab) {
        this.tab = tab;
    }

    @Override
    public void onClick(View arg0) {
        if ((null != tab.guideView) && tab.guideView.isGuideShowing()) {
            tab.mode = 0;
            tab.titleBar.setMode(tab.mode);
            tab.titleBar.setTitle(tab.getTitle());
            tab.replaceFavoriteWithWebView();
        }
    }

}
