/*
 * Receives a tap on a grid tile together with its child index.
 */
package com.sollato.tablet.widget;

import android.view.View;
import android.view.ViewGroup;

public interface ItemClickListener {

    void onItemClick(ViewGroup parent, View view, int position, boolean pressed);
}
