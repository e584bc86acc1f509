package com.sollato.tablet.draggable;

import android.os.SystemClock;

/**
 * Each frame recomputes progress from the elapsed time instead of adding a step, so late or
 * skipped frames cause no drift.
 */
class FrameTask implements Runnable {
    final ToggleAnimator animator;

    FrameTask(ToggleAnimator animator) {
        this.animator = animator;
    }

    @Override
    public void run() {
        final long startTime = animator.startTime;
        final long frameTs = SystemClock.uptimeMillis() - startTime;
        final int duration = animator.duration;
        float p = (float)frameTs / duration;
        if (!animator.target) {
            // Progress runs backwards when animating towards the closed state.
            p = 1 - p;
        }
        if (p > 1) {
            p = 1;
        } else if (p < 0) {
            p = 0;
        }
        final float old = animator.progress;
        animator.progress = p;
        animator.listener.onAnimationStep(p, old);

        // Set to the approximate moment in the future we wish to be
        // called next, based on where we are in the timeline.
        final int times = (int)(frameTs / ToggleAnimator.FRAME_DURATION);
        // Frames stay on a grid of 33 ms counted from startTime. Example: start 1000, now 1070:
        // frameTs 70, times 2, next frame at 1099.
        long at = (times + 1) * ToggleAnimator.FRAME_DURATION + startTime;
        if (frameTs < duration) {
            animator.handler.postAtTime(this, at);
        }

        // Rescheduling stops once elapsed time reaches duration. running is cleared only after the
        // end callback returns.
        if (frameTs >= duration) {
            animator.listener.onAnimationEnd();
            animator.running = false;
        }
    }
}
