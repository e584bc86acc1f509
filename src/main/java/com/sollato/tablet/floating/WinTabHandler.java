package com.sollato.tablet.floating;

import android.os.Handler;
import android.os.Message;

import com.sollato.tablet.util.Logger;

class WinTabHandler extends Handler {
	final WinTab tab;

	WinTabHandler(WinTab tab) {
		this.tab = tab;
	}
	
	/**
	 * 3101, 3102 and 3104 are only logged and consumed. 3103 (single tap on the title) and 3107
	 * both call onTitleBarClicked(), 3105 runs the icon action with arg1 as the icon id, and
	 * 3106/3108 are the deferred back and maximize actions; 3109 shows the first-launch guide.
	 */
	@Override
	public void handleMessage(Message msg) {
		switch(msg.what) {
			case 3101:
			case 3102: {
				Logger.debug("wintab", "consume MSG_TITLEBAR_CHECK_FOR_TAP");
				break;
			}
			case 3103: {
				tab.onTitleBarClicked();
				break;
			}
			case 3104: {
				Logger.debug("wintab", "consume MSG_TITLEBAR_ICON_CHECK_FOR_TAP");
				break;
			}
			case 3105: {
				int iconId = msg.arg1;
				tab.handleTitleBarAction(iconId);
				break;
			}
			case 3106: {
				tab.onBackAction();
				break;
			}
			case 3107: {
				tab.onTitleBarClicked();
				break;
			}
			case 3108: {
				tab.toggleMaximize();
				break;
			}
			case 3109: {
				tab.showFavorites();
				break;
			}
			default: 
				super.handleMessage(msg);
				break;
		}
	}
}
