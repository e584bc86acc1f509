/*
 * Timer task that sets the controller's quitArmed flag to true when it fires; nothing here clears
 * the flag.
 */
package com.sollato.tablet;

import java.util.TimerTask;

class TimeoutTask extends TimerTask {
    final MainController owner;

    TimeoutTask(MainController owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.quitArmed = true;
    }
}
