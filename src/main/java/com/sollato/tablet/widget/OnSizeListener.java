/*
 * Callback that receives the new width and height when a size change is reported.
 */
package com.sollato.tablet.widget;

public interface OnSizeListener {
    void onSizeChanged(int w, int h);
}
