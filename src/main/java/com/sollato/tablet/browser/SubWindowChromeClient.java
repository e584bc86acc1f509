/*
 * Chrome client for a tab's sub window. Progress and new-window requests are passed to the wrapped
 * client, and a close request dismisses the tab's sub window through the tab's controller.
 */
package com.sollato.tablet.browser;

import android.os.Message;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.sollato.tablet.util.Logger;

class SubWindowChromeClient extends WebChromeClient {
	
	private final WebChromeClient delegate;
	final Tab tab;

	SubWindowChromeClient(Tab tab, final WebChromeClient client) {
		this.tab = tab;
		delegate = client;		
	}
	
	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		delegate.onProgressChanged(view, newProgress);
	}

	@Override
	public boolean onCreateWindow(WebView view, boolean dialog,
			boolean userGesture, Message resultMsg) {
		return delegate.onCreateWindow(view, dialog, userGesture,
				resultMsg);
	}

	@Override
	public void onCloseWindow(WebView window) {
		// The sub window is dismissed even when the closing window isn't tab.subWindow; a mismatch
		// is only logged.
		if (window != tab.subWindow) {
			Logger.info("Tab", "Can't close the window");
		}
		tab.tabController.dismissSubWindow(tab);
	}
}
