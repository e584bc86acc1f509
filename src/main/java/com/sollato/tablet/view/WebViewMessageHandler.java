/*
 * Carries deferred work for a BoatWebView; the no-argument Handler constructor binds it to the
 * Looper of the thread that creates it, so messages run there.
 */
package com.sollato.tablet.view;

import android.os.Handler;
import android.os.Message;

//==============================================================================
class WebViewMessageHandler extends Handler {
    final BoatWebView webView;

    WebViewMessageHandler(BoatWebView webView) {
        this.webView = webView;
    }


    //==============================================================================
    @Override
    public void handleMessage(Message msg) {
        // Codes: 0 selection, 1 zoom sync, 2 and 3 a long fling toward the top or the bottom, 4 and
        // 5 fling reset.
        switch (msg.what) {
            case 0:
            {
                // For code 0, msg.obj must be a String; it goes with the current clipboard text to
                // the selection controller, and the step is skipped when there is no controller.
                String src = (String)msg.obj;
                final String dest = webView.getClipboardText();
                if (webView.selectionController != null) {
                    webView.selectionController.handleAction(src, dest);
                }
            }
            break;

            case 2:
            case 3:
            {
                boolean toTop = msg.what == 2;
                // While a pinch is in progress, fling messages are dropped, not deferred.
                if (!webView.pendingFlingStop) {
                    webView.showJumpIcon(toTop);
                }
            }
            break;

            case 4:
                // Codes 4 and 5 are handled alike.
                webView.resetFlingVelocity();
                break;

            case 5:
                webView.resetFlingVelocity();
                break;

            case 1:
                // Posted by ZoomGestureListener 200 ms after a pinch ends.
                webView.syncZoomState();
                break;

            default:
                // Any other code gets the default Handler behaviour.
                super.handleMessage(msg);
                break;
        }
    }
}
