/*
 * Passes the system tap timeout to the widget's scheduleLongPress as the delay before the
 * long-press check.
 */
package com.sollato.tablet.floatingwidget;

import android.view.ViewConfiguration;

import com.sollato.tablet.util.Logger;

final class TapCheckRunnable implements Runnable {
    final BoatFloatingWidget widget;

    TapCheckRunnable(BoatFloatingWidget boatFloatingWidget) {
        widget = boatFloatingWidget;
    }

    @Override
    public void run() {
        Logger.e("bfw", "CheckForTap -----");
        widget.scheduleLongPress(ViewConfiguration.getTapTimeout());
    }
}
