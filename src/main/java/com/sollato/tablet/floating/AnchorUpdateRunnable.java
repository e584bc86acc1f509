package com.sollato.tablet.floating;

/**
 * Runs the delayed zoom anchor update that scheduleAnchorUpdate posts.
 */
class AnchorUpdateRunnable implements Runnable {
    final FloatingWebView webView;

    AnchorUpdateRunnable(FloatingWebView webView) {
        this.webView = webView;
    }

    @Override
    public void run() {
        webView.adjustZoomAnchor();
    }
}
