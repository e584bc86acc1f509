/*
 * Handles toolbar buttons in a floating tab. Mode 1 is turned back into 0 before dispatch. The
 * clicked id then either opens the shop activity and hides the floating windows, switches the tab
 * to mode 2, 3, 4 or 5, or loads a fixed page in a maximized window.
 */
package com.sollato.tablet.floating;

import android.content.Intent;
import android.view.View;

import com.sollato.tablet.R;
import com.sollato.tablet.activity.ShopActivity;
import com.google.analytics.tracking.android.EasyTracker;

class ToolbarClickListener implements View.OnClickListener {
    final WinTab tab;
    ToolbarClickListener(WinTab tab) {
        this.tab = tab;
    }

    @Override
    public void onClick(View view) {
        if (1 == tab.mode) {
            tab.mode = 0;
            tab.titleBar.setMode(tab.mode);
        }
        
        switch (view.getId()) {
            case R.id.fake_bd_title: {
                Intent i = new Intent(tab.standOutWindow, ShopActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                tab.standOutWindow.startActivity(i);
                tab.dismissFullScreen();
                // hideAll receives the service's runtime class rather than a fixed class; an
                // analytics event is sent once the windows are hidden.
                StandOutWindow.hideAll(tab.standOutWindow, tab.standOutWindow.getClass());

                EasyTracker.getTracker().sendEvent("FloatingTab", "ft_home_buy", "ft_home_buy", -1L);
                break;
            }
            case R.id.fake_add_bookmark: {
                // Modes 2 to 5 each follow the same order: the tab field first, then the title
                // bar, then switchToMode with the new value.
                tab.mode = 2;
                tab.titleBar.setMode(tab.mode);
                tab.switchToMode(tab.mode);
                break;
            }
            case R.id.fake_add_web_cut: {
                tab.mode = 3;
                tab.titleBar.setMode(tab.mode);
                tab.switchToMode(tab.mode);
                break;
            }
            case R.id.fake_full_screen: {
                tab.mode = 4;
                tab.titleBar.setMode(tab.mode);
                tab.switchToMode(tab.mode);
                break;
            }
            case R.id.fake_share_page: {
                tab.mode = 5;
                tab.titleBar.setMode(tab.mode);
                tab.switchToMode(tab.mode);
                break;
            }
                
            case R.id.fake_settings: {
                // Mode is forced to 0 before loading the demo page; the window is toggled only
                // while it is not maximized.
                if (0 != tab.mode) {
                    tab.mode = 0;
                    tab.titleBar.setMode(tab.mode);
                }
                
                // The check keeps toggleMaximize from running on a window that is already
                // maximized.
                if (!tab.floatingWindow.getLayoutParams().maximized) {
                    tab.toggleMaximize();
                }
                tab.loadUrl("http://www.youtube.com/watch?v=bHj9BhR8McI");
                break;
            }
        }

    }
    
}
