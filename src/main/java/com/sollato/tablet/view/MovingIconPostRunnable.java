package com.sollato.tablet.view;

/**
 * Posted so that movingIcon starts moving when the queue reaches it.
 */
class MovingIconPostRunnable implements Runnable {
    final MyOverlayView overlay;

    MovingIconPostRunnable(MyOverlayView myoverlayview) {
        overlay = myoverlayview;
    }

    @Override
    public void run() {
        overlay.movingIcon.startMoving();
    }
}
