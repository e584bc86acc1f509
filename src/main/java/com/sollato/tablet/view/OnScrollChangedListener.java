/*
 * Callback for scroll changes, receiving new and previous left and top offsets.
 */
package com.sollato.tablet.view;

public interface OnScrollChangedListener {
    public void onScrollChanged(int left, int top, int oldLeft, int oldTop);
}
