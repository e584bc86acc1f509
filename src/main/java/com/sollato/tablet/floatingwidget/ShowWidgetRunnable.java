/*
 * Lays out the floating widget only if the floating-widget setting is on at the moment this runs,
 * so a setting turned off before then is respected.
 */
package com.sollato.tablet.floatingwidget;

import com.sollato.tablet.browser.BrowserSettings;

class ShowWidgetRunnable implements Runnable  {
    final BoatFloatingWidget widget;

    ShowWidgetRunnable(BoatFloatingWidget boatFloatingWidget) {
        widget = boatFloatingWidget;
    }

    @Override
    public void run() {
        if (BrowserSettings.getInstance().isFloatingWidget(widget.activity)) {
            widget.layoutWidget();
        }
    }
}
