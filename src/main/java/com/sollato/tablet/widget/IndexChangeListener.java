/*
 * Callback interface that receives a single int index when a change is reported.
 */
package com.sollato.tablet.widget;

public interface IndexChangeListener {
    public void onIndexChanged(int index);
}
