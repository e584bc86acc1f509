/*
 * Callback told whether the thing it listens to became active (true) or inactive (false).
 */
package com.sollato.tablet.view;

public interface OnStateChangeListener {
    void onStateChanged(boolean isActive);
}
