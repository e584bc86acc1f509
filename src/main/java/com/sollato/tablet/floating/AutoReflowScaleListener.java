package com.sollato.tablet.floating;

import android.view.ScaleGestureDetector;

/**
 * After a two-finger zoom ends, moves the zoom anchor of the web view so the text reflows around
 * the middle of the view.
 */
class AutoReflowScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    final FloatingWebView webView;

    AutoReflowScaleListener(FloatingWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        webView.scheduleAnchorUpdate();
    }
}
