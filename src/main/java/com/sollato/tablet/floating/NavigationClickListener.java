/*
 * Handles the buttons of a floating tab's navigation menu. After the menu is dismissed, the
 * clicked view id picks the action: open another floating tab, reload or stop, go back or forward,
 * switch the tab to mode 2, 3 or 4, or hand the page to the full browser activity and hide this
 * window.
 */
package com.sollato.tablet.floating;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.sollato.tablet.BrowserActivity;
import com.sollato.tablet.R;
import com.google.analytics.tracking.android.EasyTracker;

class NavigationClickListener implements View.OnClickListener {
    final WinTab tab;
    NavigationClickListener(WinTab tab) {
        this.tab = tab;
    }

    @Override
    public void onClick(View view) {
        // Dismissal runs for every click, including ids that no case matches.
        tab.navigationMenu.dismiss();
        
        switch (view.getId()) {
            case R.id.new_btn: {
                FloatingService.openFloatingTab(tab.standOutWindow, null, null);
                // Records an analytics event for each new tab opened from inside a floating tab.
                EasyTracker.getTracker().sendEvent("FloatingTab", "new_ft_inside", "new_ft_inside", -1L);
                break;
            }
            case R.id.refresh_btn: {
                if (null != tab.webView) {
                    // While urlLoaded is set, the page is not reloaded: loading is stopped and the
                    // client's onPageFinished is called again with the current URL.
                    if (tab.urlLoaded) {
                        tab.webView.stopLoading();
                        tab.webViewClient.onPageFinished(tab.webView,
                                tab.webView.getUrl());
                    } else {
                        tab.webView.stopLoading();
                        tab.webView.reload();
                    }
                }
                break;
            }
            case R.id.back_btn: {
                if (null != tab.webView) {
                    // The canGoBack and canGoForward checks skip the call when there is no history
                    // entry in that direction; with no web view these buttons do nothing.
                    if (tab.webView.canGoBack()) {
                        tab.webView.goBack();
                    }
                }
                break;
            }
            case R.id.fwd_btn: {
                if (null != tab.webView) {
                    if (tab.webView.canGoForward()) {
                        tab.webView.goForward();
                    }
                }
                break;
            }
            case R.id.favorite_btn: {
                // Each mode button writes the mode to the tab, then the title bar, then passes it
                // to switchToMode.
                tab.mode = 2;
                tab.titleBar.setMode(tab.mode);
                tab.switchToMode(tab.mode);
                break;
            }
            case R.id.history_btn: {
                tab.mode = 3;
                tab.titleBar.setMode(tab.mode);
                tab.switchToMode(tab.mode);
                break;
            }
            case R.id.speeddial_btn: {
                tab.mode = 4;
                tab.titleBar.setMode(tab.mode);
                tab.switchToMode(tab.mode);
                break;
            }
            case R.id.fullscreen_btn: {
                Intent i = new Intent(tab.standOutWindow, BrowserActivity.class);
                i.setAction(Intent.ACTION_VIEW);
                if (null != tab.webView) {
                    String url = tab.webView.getUrl();
                    // The home page is not passed on, so the browser gets an intent with no data;
                    // with no web view the intent also carries no URL.
                    if (!tab.isHomeUrl(tab.webView)) {
                        i.setData(Uri.parse(url));
                    }
                }
                i.putExtra("create_new_tab", true);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                tab.standOutWindow.startActivity(i);
                // The browser activity is started before this window leaves full screen and is
                // hidden through the service intent.
                tab.dismissFullScreen();
                // The hide intent is started as a service only when both window references are
                // set.
                if (null != tab.standOutWindow
                        && null != tab.floatingWindow) {
                    i = StandOutWindow.getHideIntent(tab.standOutWindow,
                            tab.floatingWindow.cls, tab.floatingWindow.id);
                    tab.standOutWindow.startService(i);
                }
                break;
            }
        }

    }
    
}
