/*
 * Callback that receives the new left and top coordinates when a position change is reported.
 */
package com.sollato.tablet.widget;

public interface OnPositionListener {
    void onPositionChanged(int left, int top);
}
