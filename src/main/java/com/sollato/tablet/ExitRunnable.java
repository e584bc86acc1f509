package com.sollato.tablet;

/**
 * Posted by MainController.scheduleExit once the browser closed: stops the process if the
 * browser is still marked as exiting.
 */
class ExitRunnable implements Runnable {
    private final MainController owner;

    ExitRunnable(MainController owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.killProcessIfExiting();
    }
}
