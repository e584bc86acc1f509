/*
 * When the URL field loses focus, the title bar is told, and any mode other than 0 is reset to 0
 * with the title restored; gaining focus does nothing.
 */
package com.sollato.tablet.floating;

import android.view.View;

class UrlFocusChangeListener implements View.OnFocusChangeListener {
    final WinTab tab;

    UrlFocusChangeListener(WinTab tab) {
        this.tab = tab;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (!hasFocus) {
            tab.titleBar.onUrlFocusLost();
            if (0 != tab.mode) {
                tab.mode = 0;
                tab.titleBar.setMode(tab.mode);
                tab.titleBar.setTitle(tab.getTitle());
            }
        }
    }
}
