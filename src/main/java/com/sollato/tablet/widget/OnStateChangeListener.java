/*
 * Callback that receives a view together with its new on or off state as a boxed Boolean.
 */
package com.sollato.tablet.widget;

import android.view.View;

public interface OnStateChangeListener {

    public void onStateChanged(View v, Boolean isON);

}
