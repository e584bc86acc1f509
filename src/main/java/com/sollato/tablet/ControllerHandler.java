package com.sollato.tablet;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.sollato.tablet.browser.BrowserDb;
import com.sollato.tablet.browser.DownloadHelper;
import com.sollato.tablet.browser.Tab;
import com.sollato.tablet.util.BrowserUtils;
import com.sollato.tablet.view.BoatWebView;

import java.util.HashMap;

/**
 * The main controller's handler, on the UI thread. Messages: 3 carries the link or image a web
 * view reported for a context menu item (arg1 is the item id), 4 releases the CPU wake lock taken
 * in onPause, 5 checks whether a page at 100 % has finished, 6 opens the combo screen.
 */
class ControllerHandler extends Handler {
    private final MainController owner;

    ControllerHandler(MainController owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 3:
            onFocusNodeHref(msg.arg1, msg.getData());
            break;
        case 4:
            // A load still running after five minutes in the background is stopped with it.
            if (owner.cpuWakeLock != null && owner.cpuWakeLock.isHeld()) {
                owner.cpuWakeLock.release();
                owner.tabManager.stopAllLoading();
            }
            break;
        case 5:
            Object view = ((HashMap<?, ?>) msg.obj).get("webview");
            if (view instanceof BoatWebView) {
                owner.checkPageFinished((BoatWebView) view);
            }
            break;
        case 6:
            owner.showBookmarks(false);
            break;
        default:
            break;
        }
    }

    /**
     * The web view fills in "url" (the link, or the image for images), "src" and "title".
     */
    private void onFocusNodeHref(int itemId, Bundle data) {
        String url = data.getString("url");
        String title = data.getString("title");
        if (TextUtils.isEmpty(url)) {
            url = data.getString("src");
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        BrowserActivity activity = owner.getActivity();
        if (itemId == R.id.open_in_new_tab_context_menu_id
                || itemId == R.id.open_in_background_context_menu_id) {
            Tab parent = owner.getCurrentTab();
            TabInfo info = new TabInfo(url, owner.isCurrentTabNew());
            info.background = itemId == R.id.open_in_background_context_menu_id;
            Tab tab = owner.openTab(info);
            if (parent != null && tab != null && tab != parent) {
                parent.addChildTab(tab);
            }
        } else if (itemId == R.id.bookmark_link_context_menu_id) {
            BrowserDb.startAddBookmark(activity, TextUtils.isEmpty(title) ? url : title, url);
        } else if (itemId == R.id.copy_link_context_menu_id) {
            owner.copyToClipboard(url);
        } else if (itemId == R.id.share_link_context_menu_id) {
            BrowserDb.shareUrl(activity, url, activity.getString(R.string.choosertitle_sharevia));
        } else if (itemId == R.id.save_as_shortcut_menu_id) {
            BrowserUtils.addHomeShortcut(activity, url, TextUtils.isEmpty(title) ? url : title,
                    null, null);
        } else if (itemId == R.id.save_link_context_menu_id
                || itemId == R.id.save_image_context_menu_id) {
            new DownloadHelper(activity).startDownload(url, Tab.defaultUserAgent, null, null, 0,
                    null);
        }
    }
}
