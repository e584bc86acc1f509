/*
 * Callback that receives the index of an item the user selected.
 */
package com.sollato.tablet.view;

public interface OnIndexSelectedListener {
    public void onIndexSelected(int index);
}
