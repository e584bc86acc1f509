package com.sollato.tablet.floating;

// struct to track touch event
class TouchState {
    static final int TAB_TITLE_SWIPE_UP = 1;
    static final int TAB_TITLE_SWIPE_DOWN = 2;

    /**
     * Raw screen pixels truncated to int; start is set on down, current on each move.
     */
    int startX, startY, currentX, currentY;

    // gesture recognized once the move passes the threshold:
    // 0 - none, TAB_TITLE_SWIPE_UP or TAB_TITLE_SWIPE_DOWN
    int gestureState;
}
