package com.sollato.tablet;

/**
 * Posted to the home view after a speed dial was added, so the tiles are read again once the
 * view's pending work is done.
 */
class SpeedDialAddedRunnable implements Runnable {
    private final MainController owner;

    SpeedDialAddedRunnable(MainController owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.uiController.refreshHome();
    }
}
