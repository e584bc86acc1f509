/*
 * Animates the page progress bar. Each message with what 42 moves progress one progressStep toward
 * targetProgress, never past it, and the handler sends itself again after 40 ms until the target
 * is reached.
 */
package com.sollato.tablet.view;

import android.os.Handler;
import android.os.Message;

class PageProgressHandler extends Handler {

    final PageProgressView progressView;

    PageProgressHandler(PageProgressView view) {
        super();
        progressView = view;
    }

    @Override
    public void handleMessage(Message message) {
        if(message.what == 42) {
            progressView.progress = Math.min(progressView.targetProgress, progressView.progress + progressView.progressStep);
            // Progress is measured against 10000 as full width. For example, a 1000-pixel view at
            // progress 2500 gets a bar 250 pixels wide.
            progressView.progressBounds.right = progressView.getWidth() * progressView.progress / 10000;
            progressView.invalidate();
            if(progressView.progress < progressView.targetProgress) {
                sendMessageDelayed(progressView.progressHandler.obtainMessage(42), 40L);
            }
        }
    }
}
