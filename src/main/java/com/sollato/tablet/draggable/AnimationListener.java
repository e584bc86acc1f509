/*
 * Callbacks for a toggle animation: start, each step with new and previous progress, and end.
 */
package com.sollato.tablet.draggable;

interface AnimationListener {
    void onAnimationStart();
    void onAnimationStep(float progress, float oldProgress);
    void onAnimationEnd();
}
