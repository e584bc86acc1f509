/*
 * Pinch-zoom callbacks for BoatWebView: during a pinch they record the focus point and set
 * pendingFlingStop, which makes the message handler drop fling icon messages; when the pinch ends
 * they clear the flag and schedule a zoom sync.
 */
package com.sollato.tablet.view;

import android.os.Message;
import android.view.ScaleGestureDetector;

//==============================================================================
class ZoomGestureListener implements ScaleGestureDetector.OnScaleGestureListener {
    final BoatWebView webView;

    ZoomGestureListener(BoatWebView webView) {
        this.webView = webView;
    }


    //==============================================================================
    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // record the anchor point firstly
        webView.scrollAnchorX = detector.getFocusX();
        webView.scrollAnchorY = detector.getFocusY();

        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        webView.pendingFlingStop = true;
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        webView.pendingFlingStop = false;

        // Pending code-1 messages are removed first, so rapid pinches leave one sync, 200 ms after
        // the last one ends.
        webView.scrollHandler.removeMessages(1);
        Message m = webView.scrollHandler.obtainMessage(1);
        webView.scrollHandler.sendMessageDelayed(m, 200);
    }
}
