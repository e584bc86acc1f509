/*
 * Callbacks for the start, each move and the end of a tile drag.
 */
package com.sollato.tablet.widget;

import android.view.MotionEvent;
import android.view.View;

public interface DragListener {

    void onDragStart();

    void onDragMove(MotionEvent event, View outOfParentView, View overView, float width, float height);

    void onDragEnd();

}
