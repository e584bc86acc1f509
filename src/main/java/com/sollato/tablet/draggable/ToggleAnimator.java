/*
 * Moves a progress value between 0 (closed) and 1 (open) over a set duration by posting FrameTask
 * on a Handler about every frame and reporting each step to the listener. animateTo starts a run,
 * or reverses one that is already in progress.
 */
package com.sollato.tablet.draggable;

import android.os.Handler;
import android.os.SystemClock;

class ToggleAnimator {
    /**
     * Frame spacing in milliseconds; 33 ms gives roughly 30 steps per second.
     */
    static final int FRAME_DURATION = 33;

    float progress;
    boolean target;
    int duration;
    boolean running;
    long startTime;
    Runnable frameTask;
    Handler handler;
    AnimationListener listener;

    public ToggleAnimator(boolean open, int duration, AnimationListener l) {
        frameTask = new FrameTask(this);
        progress = open ? 1.0f : 0.0f;
        target = open;
        this.duration = duration;
        listener = l;

        // The Handler binds to the looper of the constructing thread, so frames run on that
        // thread, which must have a looper.
        handler = new Handler();
    }

    public void animateTo(boolean open) {
        animateToAt(open, SystemClock.uptimeMillis());
    }

    public void animateToAt(boolean open, long start) {
        if (open != target) {
            if (!running) {
                startTime = start;
                running = true;
                listener.onAnimationStart();

                long at = SystemClock.uptimeMillis() + FRAME_DURATION;
                handler.postAtTime(frameTask, at);
            } else {
                // Reversed while running: mirror the elapsed time so the
                // progress continues from its current point in the new direction.
                long at = SystemClock.uptimeMillis();
                // Moving startTime this way makes the new elapsed time equal duration minus the
                // old elapsed time. For example, 300 ms into a 500 ms opening run, progress is
                // 0.6. After reversing, elapsed becomes 200 ms and the closing progress is 1 -
                // 200/500 = 0.6, so the motion continues without a jump.
                long diff = at - startTime;
                startTime = at + diff - duration;
            }

            target = open;
        }
    }
}
