/*
 * Animates the floating title bar sliding in or out as a chain of delayed messages. Each
 * MSG_ANIMATE_TITLE message moves the container's top margin one of five steps toward hidden or
 * shown, then reposts itself through titleBar.animationHandler after 5 ms. After the last step it
 * sets animationState back to STATE_STAND.
 */
package com.sollato.tablet.floating;

import android.os.Handler;
import android.os.Message;

class TitleBarHandler extends Handler {
    public static final int MSG_ANIMATE_TITLE = 3201;
    public static final int STATE_STAND = 0;
    public static final int STATE_HIDING = 1;
    public static final int STATE_SHOWING = 2;
    public static final int STEPS = 5;

    final FloatingTitleBar titleBar;

    TitleBarHandler(FloatingTitleBar titleBar) {
        this.titleBar = titleBar;
    }

    @Override
    public void handleMessage(Message msg) {
        switch(msg.what) {
            case MSG_ANIMATE_TITLE:
                int state = msg.arg1;
                // arg2 holds the last completed step, so a chain started with arg2 = 0 runs steps
                // 1 to 5.
                int step = msg.arg2 + 1;

                int titleHeight = titleBar.container.getHeight();
                int margin = titleHeight / STEPS;

                if (state == STATE_HIDING) {
                    managerHideAnimation(state, step, titleHeight, margin);
                } else if (state == STATE_SHOWING) {
                    manageShowAnimation(state, step, titleHeight, margin);
                }

                if (step < STEPS) {
                    msg = obtainMessage(MSG_ANIMATE_TITLE, state, step);
                    titleBar.animationHandler.sendMessageDelayed(msg, 5);
                } else {
                    titleBar.animationState = STATE_STAND;
                }
                break;
            default:
                super.handleMessage(msg);
                break;
        }

    }

    private void managerHideAnimation(int state, int step, int titleHeight, int margin) {
        // For a 52-pixel bar, margin is 10, so hiding gives -10, -20, -30, -40, then exactly -52,
        // leaving no gap from integer division.
        int marginTop = step == STEPS ? -titleHeight : -margin * step;
        titleBar.setTopMargin(marginTop);
    }

    private void manageShowAnimation(int state, int step, int titleHeight, int margin) {
        // With the same 52-pixel bar, showing gives -42, -32, -22, -12, then exactly 0.
        int marginTop = step == STEPS ? 0 : (margin * step - titleHeight);
        titleBar.setTopMargin(marginTop);
    }

}
