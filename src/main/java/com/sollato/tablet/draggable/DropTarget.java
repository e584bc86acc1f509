package com.sollato.tablet.draggable;

import android.graphics.Rect;

import com.sollato.tablet.action.ActionInfo;

/**
 * A view that accepts dropped speed dial items. x and y are relative to the target's screen
 * location; the offsets are where the finger sat inside the dragged image. The View methods let
 * DragController hit-test a target without knowing its class.
 */
public interface DropTarget {

    /**
     * Returns whether the target accepted the drop.
     */
    boolean onDrop(DragListener source, int x, int y, int xOffset, int yOffset,
            DragView dragView, ActionInfo dragInfo);

    void onDragEnter(DragListener source, int x, int y, int xOffset, int yOffset,
            DragView dragView, ActionInfo dragInfo);

    void onDragExit(DragListener source, int x, int y, int xOffset, int yOffset,
            DragView dragView, ActionInfo dragInfo);

    void getHitRect(Rect outRect);

    void getLocationOnScreen(int[] loc);

    int getLeft();

    int getTop();

    int getBottom();
}
