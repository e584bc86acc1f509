/*
 * Runnable that turns a tap still pending on the icon into a long click.
 */
package com.sollato.tablet.view;

import com.sollato.tablet.util.Logger;

class LongPressCheckTask implements Runnable {
    final BoatMovingIcon icon;

    LongPressCheckTask(BoatMovingIcon icon) {
        this.icon = icon;
    }

    @Override
    public void run() {
        Logger.e("BMI", "CheckForLongPress -----" + icon.tapPending);
        // Clearing tapPending after the long click makes a repeat run for the same tap do nothing,
        // while longPressed records that the tap became a long press.
        if (icon.tapPending) {
            icon.performLongClick();
            icon.longPressed = true;
            icon.tapPending = false;
        }
    }
}
