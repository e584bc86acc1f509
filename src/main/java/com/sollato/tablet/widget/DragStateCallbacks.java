package com.sollato.tablet.widget;

import android.support.v4.view.ba;

/**
 * Declares nothing beyond what it inherits from ba.
 */
public interface DragStateCallbacks extends ba {

}
