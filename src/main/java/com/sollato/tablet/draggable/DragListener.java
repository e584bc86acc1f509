package com.sollato.tablet.draggable;

import android.view.View;

/**
 * An interface notified of the result of a drop.
 */
public interface DragListener {

    /**
     * Called after a drop on a target, with whether that target's onDrop accepted it.
     */
    public abstract void onDropResult(View target, boolean success);

}
