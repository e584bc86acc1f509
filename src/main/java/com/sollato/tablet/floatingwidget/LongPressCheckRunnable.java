/*
 * If the touch is still held when this runs, fires a long click on the button for action type 0.
 */
package com.sollato.tablet.floatingwidget;

import com.sollato.tablet.util.Logger;

class LongPressCheckRunnable implements Runnable {
    final BoatFloatingWidget widget;

    LongPressCheckRunnable(BoatFloatingWidget boatFloatingWidget) {
        widget = boatFloatingWidget;
    }

    @Override
    public void run() {
        Logger.e("bfw", "CheckForLongPress -----" + widget.touchPressed);
        if (widget.touchPressed) {
            WidgetButton button = widget.findButton(0);
            if (button != null) {
                button.performLongClick();
                // Clearing touchPressed and setting longPressFired keep one press from firing
                // twice. With no such button, both flags are left unchanged.
                widget.longPressFired = true;
                widget.touchPressed = false;
            }
        }
    }
}
