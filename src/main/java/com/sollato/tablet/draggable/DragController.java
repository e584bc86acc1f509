/*
 * Turns the touch stream that SpeedialDragLayer forwards into a drag of a speed dial item.
 * interceptTouch records each down point in clamped screen pixels. startDrag later uses that point
 * to place a bitmap snapshot of the item as a DragView, shown with the token from setWindowToken.
 * While dragging is set, handleTouchEvent moves the drag view, tracks the edge scroll state and
 * forwards each event to the widget listeners. On up or cancel, interceptTouch hands a running
 * drag to the drop target under the point, and endDrag restores the item, notifies listeners and
 * removes the drag view.
 */
package com.sollato.tablet.draggable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.sollato.tablet.action.ActionInfo;

import java.util.ArrayList;

/*
 * Tracks the drag of a speed dial item, moves its drag image and hands the
 * drop to the drop target under the touch point.
 */
public class DragController {

    // The view that moves around while you drag.
    private DragView dragView = null;
    private View container;
    private View draggedView;
    private Context context;

    /**
     * Becomes 1 while a dragging touch sits in an edge zone outside dragBounds and returns to 0
     * once it leaves.
     */
    private int scrollState = 0;

    private boolean dragging;
    /**
     * The last down point in screen pixels, clamped to the display; startDrag reads it to place
     * the drag image.
     */
    private float downX, downY;
    /**
     * Passed to drop targets as the touch offset; both start at 0.
     */
    private float touchOffsetX, touchOffsetY = 0.f;
    /**
     * When non-null, moves inside these bounds never enter the edge scroll state.
     */
    private RectF dragBounds;

    // List of DropTarget.
    private ArrayList<DropTarget> dropTargets = new ArrayList<DropTarget>();

    private DragListener dropListener;

    /**
     * Reused by findDropTarget so a drop does not allocate a new Rect.
     */
    private Rect tmpRect = new Rect();
    private ActionInfo dragSession;
    /**
     * Reused output buffer; after a hit, it holds the drop point relative to the target's screen
     * origin.
     */
    private final int[] screenLocation = new int[2];
    private ArrayList<com.sollato.tablet.widget.DragListener> listeners =
            new ArrayList<com.sollato.tablet.widget.DragListener>();

    /**
     * Refreshed on every ACTION_DOWN in interceptTouch and used as the clamp bounds for raw
     * coordinates.
     */
    private DisplayMetrics metrics = new DisplayMetrics();

    // The window token used as the parent for the DragView.
    private IBinder windowToken;

    private View moveTarget;

    // width of the zones at the left and right edges of the container
    private final int SCROLL_ZONE = 20;

    public DragController(Context context) {
        this.context = context;
    }

    /**
     * Starts a drag.
     * @param v The view that is being dragged
     * @param context The context for the drag view
     */
    public void startDrag(SpeedialItemView v, Context context) {
        // Offsets are the down point minus the view's screen origin. Example: a view at (100, 200)
        // touched at (130, 260) gives offsets (30, 60). dragging is set before the drag view is
        // shown.
        draggedView = v;

        // Create the drag bitmap
        final int[] pos = new int[2];
        v.getLocationOnScreen(pos);
        final int vX = pos[0];
        final int vY = pos[1];
        final int touchX = (int) downX;
        final int touchY = (int) downY;

        final int offsetX = touchX - vX;
        final int offsetY = touchY - vY;

        dragging = true;

        Bitmap b = DragController.createDragBitmap(v);
        int bmpWidth = b.getWidth();

        int dragLayerX = (int) touchX;
        int dragLayerY = (int) touchY;
        dragView = new DragView(context, b, offsetX, offsetY, 0, 0,
                bmpWidth, b.getHeight());
        dragView.showAt(windowToken, dragLayerX, dragLayerY);
    }

    /**
     * The focus and pressed state are cleared so the snapshot shows the item at rest. An existing
     * cache is discarded when a background color was set, so the copy is drawn with background 0.
     * The bitmap is copied before the cache is destroyed, and the view's cache flag and color are
     * then restored.
     */
    public static Bitmap createDragBitmap(View v) {

        v.clearFocus();
        v.setPressed(false);

        // snapshot the view
        boolean willNotCache = v.willNotCacheDrawing();
        v.setWillNotCacheDrawing(false);
        int color = v.getDrawingCacheBackgroundColor();
        v.setDrawingCacheBackgroundColor(0);
        if (color != 0) {
            v.destroyDrawingCache();
        }
        v.buildDrawingCache();
        Bitmap b = Bitmap.createBitmap(v.getDrawingCache());

        v.destroyDrawingCache();
        v.setWillNotCacheDrawing(willNotCache);
        v.setDrawingCacheBackgroundColor(color);

        return b;
    }

    /**
     * Consumes every key event while a drag runs and none otherwise; the event itself is not
     * inspected.
     */
    public boolean handleKeyEvent(KeyEvent event) {
        return dragging;
    }

    /**
     * Cancels the current drag.
     */
    public void cancel() {
        endDrag();
    }

    /**
     * Does nothing unless a drag is running, so a second call after up or cancel has no effect.
     */
    private void endDrag() {
        if (dragging) {
            dragging = false;
            if (draggedView != null) {
                draggedView.setVisibility(View.VISIBLE);
            }

            if (listeners != null) {
                for (int i=0;i<listeners.size();i++) {
                    listeners.get(i).onDragEnd();
                }
            }

            if (dragView != null) {
                dragView.removeFromWindow();
                dragView = null;
            }
        }
    }

    /**
     * Returning true once dragging is set makes the layer claim the touch stream for the rest of
     * the drag.
     */
    public boolean interceptTouch(MotionEvent ev) {
        int action = ev.getAction();

        if (action == MotionEvent.ACTION_DOWN)
            updateMetrics();

        // Example: a raw x of 1085 on a 1080-pixel-wide display clamps to 1079, and a negative
        // value clamps to 0.
        int screenX = clamp((int) ev.getRawX(), 0, metrics.widthPixels);
        int screenY = clamp((int) ev.getRawY(), 0, metrics.heightPixels);

        switch (action) {
        case MotionEvent.ACTION_DOWN:
            downX = screenX;
            downY = screenY;
            break;

        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // The drop is attempted only during a drag, but endDrag runs on every up or cancel.
            if (dragging) {
                drop(screenX, screenY);
            }
            endDrag();
            break;

        default:
            break;
        }

        // During drag & drop, we consume all touch events on dragLayer.
        return dragging;
    }

    /**
     * Returns false when no move target is set.
     */
    public boolean dispatchUnhandledMove(View focused, int direction) {
        return moveTarget != null && moveTarget.dispatchUnhandledMove(focused, direction);
    }

    /**
     * Acts only while a drag runs; otherwise it reports the event as unhandled.
     */
    public boolean handleTouchEvent(MotionEvent ev) {
        boolean handled = false;
        View container = this.container;

        if (dragging) {
            int action = ev.getAction();
            int screenX = clamp((int) ev.getRawX(), 0, metrics.widthPixels);
            int screenY = clamp((int) ev.getRawY(), 0, metrics.heightPixels);

            switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = screenX;
                downY = screenY;
                // A down within SCROLL_ZONE pixels of either side of the container's width starts
                // in the scroll state.
                if (screenX < SCROLL_ZONE || screenX > container.getWidth() - SCROLL_ZONE) {
                    scrollState = 1;
                } else {
                    scrollState = 0;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // The drag image follows the raw coordinates, while the hit tests below use the
                // clamped ones.
                dragView.moveTo((int) ev.getRawX(), (int) ev.getRawY());

                boolean contains = false;
                if (dragBounds != null) {
                    contains = dragBounds.contains(screenX, screenY);
                }
                // outside the drag bounds, an edge zone sets the scroll state
                if (!contains) {
                    if (screenX < SCROLL_ZONE) {
                        if (scrollState == 0) {
                            scrollState = 1;
                        }
                        // Breaking here skips the reset below, so the state stays 1 as long as the
                        // touch is in a zone.
                        break;
                    } else if (screenX > container.getWidth() - SCROLL_ZONE) {
                        if (scrollState == 0) {
                            scrollState = 1;
                        }
                        break;
                    }
                }

                // A touch inside the bounds or away from both edges resets the scroll state.
                if (scrollState == 1) {
                    scrollState = 0;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                }
                endDrag();

                break;
            case MotionEvent.ACTION_CANCEL:
                cancel();
            }
            // Every event during a drag is consumed and forwarded; after an up or cancel,
            // listeners receive it with the drag view already null.
            handled = true;
            dispatchToListeners(ev);
        }

        return handled;
    }

    /**
     * Dispatches touch events to all registered listeners
     * @param ev the event to dispatch
     */
    private void dispatchToListeners(MotionEvent ev) {
        for (com.sollato.tablet.widget.DragListener l : listeners) {
            l.onDragMove(ev, draggedView, dragView, downX, downY);
        }
    }

    /**
     * Drops the dragged item on the drop target under the given screen point.
     */
    private boolean drop(float x, float y) {
        // On a hit, the target gets exit, then drop, then enter only if the drop was accepted, and
        // the listener is told whether it was accepted.
        final int[] coordinates = screenLocation;
        final DropTarget dropTarget = findDropTarget((int) x, (int) y, coordinates);
        boolean success = false;

        if (dropTarget != null) {
            dropTarget.onDragExit(dropListener, coordinates[0], coordinates[1], (int) touchOffsetX,
                    (int) touchOffsetY, dragView, dragSession);
            if (dropTarget.onDrop(dropListener, coordinates[0], coordinates[1], (int) touchOffsetX,
                    (int) touchOffsetY, dragView, dragSession)) {
                dropTarget.onDragEnter(dropListener, coordinates[0], coordinates[1],
                        (int) touchOffsetX, (int) touchOffsetY, dragView, dragSession);
                dropListener.onDropResult((View) dropTarget, true);
                success = true;
            } else {
                dropListener.onDropResult((View) dropTarget, false);
                success = true;
            }
        }

        return success;
    }

    /**
     * Check the drop target based on the site of touch.
     * @param x
     * @param y
     * @param pl
     * @return The DropTarget the touch is hit.
     */
    private DropTarget findDropTarget(int x, int y, int[] pl) {
        final Rect r = tmpRect;
        final ArrayList<DropTarget> dropTargets = this.dropTargets;

        // Walks from the last-added target, so on overlap the one added later wins.
        for (int i = dropTargets.size() - 1; i >= 0; i--) {
            final DropTarget target = dropTargets.get(i);
            target.getHitRect(r);
            target.getLocationOnScreen(pl);
            // The hit rect is in parent coordinates; shifting by screen position minus left and
            // top converts it to screen coordinates. Example: left 50 and top 100 shown at (250,
            // 400) turn rect (50, 100, 150, 200) into (250, 400, 350, 500), so touch (300, 450)
            // hits and becomes (50, 50).
            r.offset(pl[0] - target.getLeft(), pl[1] - target.getTop());
            if (r.contains(x, y)) {
                pl[0] = x - pl[0];
                pl[1] = y - pl[1];
                return target;
            }
        }

        return null;
    }

    private void updateMetrics() {
        WindowManager wm = (WindowManager) this.context
                .getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
    }

    /**
     * The upper bound is exclusive: a value at or above max returns max - 1.
     */
    private static int clamp(int val, int min, int max) {
        if (val < min) {
            return min;
        } else if (val >= max) {
            return max - 1;
        } else {
            return val;
        }
    }

    /**
     * SpeedialDragLayer supplies this when it is attached; startDrag shows the drag view with it.
     */
    public void setWindowToken(IBinder token) {
        windowToken = token;
    }

    /**
     * Add a listener that will be notified of onDragMove events
     * @param listener
     */
    public void addListener(com.sollato.tablet.widget.DragListener listener) {
        listeners.add(listener);
    }

    public void setContainer(View v) {
        container = v;
    }

    public boolean isDragging() {
        return dragging;
    }

}
