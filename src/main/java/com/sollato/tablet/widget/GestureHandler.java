/*
 * Turns delayed messages from the grid's touch handling into press highlights, long presses and
 * item clicks, reading and setting the grid's package-private pending state.
 */
package com.sollato.tablet.widget;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewConfiguration;

class GestureHandler extends Handler {

    /**
     * Message codes posted by handleTouch, postLongPress and resetPressState.
     */
    static final int TAP = 1;
    static final int LONG_PRESS = 2;
    static final int TAP_CALLBACK = 3;
    static final int PRESSED_STATE_DURATION = 4;

    final DraggableGridView grid;
    GestureHandler(DraggableGridView grid) {
        this.grid = grid;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case TAP:
                // The finger stayed down for the tap timeout: show the
                // pressed state and schedule the long press.

                grid.tapPending = false;
                grid.pressPending = true;
                if (grid.pendingIndex != -1) {
                    View child = grid.getChildAt(grid.pendingIndex);
                    child.setPressed(true);
                    grid.postLongPress(ViewConfiguration.getTapTimeout());
                }
                break;

            // Only a consumed long click marks the press as fired, which suppresses the click on
            // release.
            case LONG_PRESS:
                if (grid.performLongClick()) {
                    grid.longPressFired = true;
                }
                break;

            // Clicks the child under the initial touch, using pendingIndex rather than the release
            // coordinates in arg1 and arg2.
            case TAP_CALLBACK:
                if (grid.pendingIndex != -1 && grid.itemClickListener != null) {
                    grid.itemClickListener.onItemClick(grid, grid.getChildAt(grid.pendingIndex), grid.pendingIndex, false);
                }
                break;

            // Ends the highlight; it is sent after the pressed-state duration on release, or at
            // once by resetPressState.
            case PRESSED_STATE_DURATION:
                if (grid.pendingIndex != -1) {
                    View child = grid.getChildAt(grid.pendingIndex);
                    child.setPressed(false);
                }
                return;
        }
    }
}
