/*
 * A posted task that, when run, logs a marker and asks the icon to schedule its long-press check
 * after the platform tap timeout.
 */
package com.sollato.tablet.view;

import android.view.ViewConfiguration;

import com.sollato.tablet.util.Logger;

final class CheckForTapRunnable implements Runnable {
    final BoatMovingIcon icon;

    CheckForTapRunnable (BoatMovingIcon icon) {
        this.icon = icon;
    }

    @Override
    public void run() {
        Logger.log("BMI", "CheckForTap -----");
        icon.scheduleLongPress(ViewConfiguration.getTapTimeout());
    }
}
