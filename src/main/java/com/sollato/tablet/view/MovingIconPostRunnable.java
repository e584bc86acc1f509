package com.sollato.tablet.view;

/**
 * Posted so that movingIcon takes its saved position once the queue reaches it, when its layout
 * params exist.
 */
class MovingIconPostRunnable implements Runnable {
    final MyOverlayView overlay;

    MovingIconPostRunnable(MyOverlayView myoverlayview) {
        overlay = myoverlayview;
    }

    @Override
    public void run() {
        overlay.movingIcon.refreshPosition();
    }
}
