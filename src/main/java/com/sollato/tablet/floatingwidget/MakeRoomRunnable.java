/*
 * Recomputes the floating widget's bottom margin with clampBottom, using the content layout's
 * height, and reapplies the layout params.
 */
package com.sollato.tablet.floatingwidget;

import android.widget.RelativeLayout;

import com.sollato.tablet.util.Logger;

class MakeRoomRunnable implements Runnable{
    final BoatFloatingWidget widget;

    MakeRoomRunnable(BoatFloatingWidget boatFloatingWidget) {
        widget = boatFloatingWidget;
    }

    @Override
    public void run() {
        // The widget height is only logged here.
        int height = widget.getWidgetHeight();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)widget.getLayoutParams();
        // View.getHeight returns 0 until the content layout has been laid out, so the clamp
        // depends on this running after layout.
        int displayHeight = widget.uiController.getContentLayout().getHeight();

        Logger.e("bfw", "makeRoomForShowFw getWidgetHeight the fw height = " + height + " params.bottomMargin = "
                + params.bottomMargin + " getDisplayHeight() = " + displayHeight);

        params.bottomMargin = widget.clampBottom(params.bottomMargin, displayHeight);

        Logger.e("bfw", "makeRoomForShowFw the bottom is = " + params.bottomMargin);
        widget.setLayoutParams(params);
    }
}
