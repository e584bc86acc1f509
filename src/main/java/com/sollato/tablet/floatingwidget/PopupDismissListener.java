/*
 * Clears the widget's popupShowing flag whenever its popup window is dismissed, whatever closed
 * it.
 */
package com.sollato.tablet.floatingwidget;

import android.widget.PopupWindow;

class PopupDismissListener implements PopupWindow.OnDismissListener {
    final BoatFloatingWidget widget;

    PopupDismissListener(BoatFloatingWidget boatFloatingWidget) {
        widget = boatFloatingWidget;
    }

    @Override
    public void onDismiss() {
        widget.popupShowing = false;
    }
}
