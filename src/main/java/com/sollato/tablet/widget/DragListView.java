/*
 * Extends ListView so a row can be dragged by a handle view to a new position, and so a horizontal
 * swipe on a row can be reported. A touch-down inside the handle's horizontal span is caught in
 * onInterceptTouchEvent, which copies the row into a bitmap and shows it in a separate translucent
 * window. While that window exists, onTouchEvent moves it, works out the insertion position, lets
 * dragListener refuse it, resizes rows to open a gap and scrolls near the edges. On release it
 * reports source and target to dropListener, restores row heights and posts a delayed message 0.
 * With no drag active, onTouchEvent detects swipes for slideListener, and both paths reuse
 * dragPosition.
 */
package com.sollato.tablet.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.sollato.tablet.R;
import com.sollato.tablet.util.Logger;

public class DragListView extends ListView {
    private WindowManager windowManager;
    private WindowManager.LayoutParams dragLayoutParams;
    private OnSizeListener dropListener;
    private IndexPairFilter dragListener;
    private ImageView dragView;
    private Bitmap dragBitmap;
    /**
     * Target adapter position during a drag. The swipe path reuses it for the row under the
     * touch-down and resets it to INVALID_POSITION on release.
     */
    private int dragPosition;
    /**
     * Adapter position of the row where the drag started; it stays fixed for the whole drag.
     */
    private int dragSourcePosition;
    /**
     * Raw screen Y minus view Y at touch-down, which is the list's top on screen; adding it turns
     * list coordinates into the floating window's screen position.
     */
    private int touchRawOffset;
    /**
     * Distance from the dragged row's top to the finger, so the image keeps the grip point under
     * the finger.
     */
    private int touchOffsetY;
    /**
     * Scratch rectangle shared by the handle test, findPositionAt and the release path, which
     * saves an allocation per event.
     */
    private Rect hitRect = new Rect();
    private int listHeight;
    /**
     * Finger Y in list coordinates: above upperScrollBound the list scrolls up, and below
     * lowerScrollBound it scrolls down.
     */
    private int upperScrollBound;
    private int lowerScrollBound;
    private int touchSlop;
    /**
     * Both heights stay -1 until init reads the dimension resource.
     */
    private int normalItemHeight = -1;
    private int expandedItemHeight = -1;
    private OnPositionListener slideListener;
    /**
     * Set to 1 between a swipe-enabled touch-down and its release, and 0 otherwise;
     * onCreateContextMenu also clears it.
     */
    private int slideState;
    private float slideThreshold;
    private float downX;
    private float downY;
    private boolean slideGestureEnabled;
    /**
     * -1 means no handle, which turns off dragging in onInterceptTouchEvent.
     */
    private int dragHandleId = -1;
    private Handler handler = new ControlHandler(this);

    /**
     * The only constructor; init never reads the null attribute set.
     */
    public DragListView(Context context) {
        super(context);
        init(context, null);
    }

    private void init(Context context, AttributeSet attributeSet) {
        Resources res = context.getResources();
        normalItemHeight = res.getDimensionPixelSize(R.dimen.list_item_height);
        // The gap row is twice a normal row, leaving room for its own content plus the dragged
        // row.
        expandedItemHeight = normalItemHeight * 2;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        slideThreshold = res.getDimension(R.dimen.sliding_threshold);
    }

    /**
     * Starts a drag only when a listener and a handle id are set. It returns false after starting,
     * so the event is not intercepted. Later events take onTouchEvent's drag branch because
     * dragView is now non-null.
     */
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if ((dragListener != null || dropListener != null) && -1 != dragHandleId) {
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                int x = (int) event.getX();
                int y = (int) event.getY();
                int pos = pointToPosition(x, y);
                if (pos != AdapterView.INVALID_POSITION) {
                    // The child index is the adapter position minus the first visible position.
                    // The cast requires each row view to be a ViewGroup.
                    ViewGroup item = (ViewGroup) getChildAt(pos - getFirstVisiblePosition());
                    touchOffsetY = y - item.getTop();
                    touchRawOffset = (int) event.getRawY() - y;
                    View dragHandle = item.findViewById(dragHandleId);
                    if (dragHandle != null) {
                        Rect r = hitRect;
                        r.left = dragHandle.getLeft();
                        r.right = dragHandle.getRight();
                        r.top =  dragHandle.getTop();
                        r.bottom = dragHandle.getBottom();
                        // Only the handle's horizontal span is tested, because the row was already
                        // chosen from y.
                        if (r.left < x && x < r.right) {
                            item.buildDrawingCache();
                            // Copies the cache bitmap so the cache can be destroyed at once;
                            // startDragging takes ownership of the copy.
                            Bitmap bm = Bitmap.createBitmap(item.getDrawingCache());
                            item.destroyDrawingCache();
                            startDragging(bm, y);
                            dragPosition = pos;
                            dragSourcePosition = dragPosition;
                            listHeight = getHeight();
                            int touchSlop = this.touchSlop;
                            // The bounds start at the outer thirds unless the finger is already
                            // past them. Example: height 900, slop 16, y 100 gives upper min(84,
                            // 300) = 84, so no upward scroll until the finger rises above 84. Then
                            // y 500 gives upper 300 and lower max(516, 600) = 600.
                            upperScrollBound = Math.min(y - touchSlop, listHeight / 3);
                            lowerScrollBound = Math.max(y + touchSlop, listHeight * 2 / 3);
                            return false;
                        } else {
                            // A touch outside the handle drops any pending message 0 and removes a
                            // leftover floating view.
                            handler.removeMessages(0);
                            stopDragging();
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            default:
                break;
            }
        }
        return super.onInterceptTouchEvent(event);
    }

    /**
     * Walks the children from last to first and returns the adapter position of the first whose
     * hit rect holds the point, or INVALID_POSITION if none does.
     */
    private int findPositionAt(int left, int top) {
        int childCount = getChildCount();
        Rect vr = hitRect;

        for (int i = childCount - 1; i >= 0; i--) {
            getChildAt(i).getHitRect(vr);

            if (vr.contains(left, top)) {
                return i + getFirstVisiblePosition();
            }
        }

        return AdapterView.INVALID_POSITION;
    }

    private int getInsertPosition(int y) {
        // Probes 32 px above the top edge of the dragged image. Example: y 400 with touchOffsetY
        // 30 probes y 338.
        int anchorY = y - touchOffsetY - 32;
        int pos = findPositionAt(0, anchorY);
        if (pos >= 0) {
            // Rows at or above the source shift down by one. Example: with source 3, a probe over
            // row 1 gives 2, while a probe over row 5 stays 5.
            if (pos <= dragSourcePosition)
                ++pos;
        } else if (anchorY < 0) {
            pos = 0;
        }
        return pos;
    }

    /**
     * Once the finger passes a third boundary, the matching bound widens back to it, undoing a
     * narrower starting bound. Example: height 900 and upper 84; y reaching 300 sets upper to 300.
     */
    private void updateScrollBounds(int y) {
        if (y >= listHeight / 3) {
            upperScrollBound = listHeight / 3;
        }
        if (y <= listHeight * 2 / 3) {
            lowerScrollBound = listHeight * 2 / 3;
        }
    }

    /**
     * Sets every child back to normal height and makes it visible. When the children run out and
     * deletion is true, the adapter is reloaded while keeping the first visible row and its
     * offset. layoutChildren may then add rows, which the loop goes on through; it stops when no
     * row appears.
     */
    private void unExpandViews(boolean deletion) {
        Logger.debug("draglist", "unExpandViews");
        for (int i = 0; ; i++) {
            View v = getChildAt(i);
            if (v == null) {
                if (deletion) {
                    int position = getFirstVisiblePosition();
                    int y = getChildAt(0).getTop();
                    setAdapter(getAdapter());
                    setSelectionFromTop(position, y);
                }
                layoutChildren();
                v = getChildAt(i);
                if (v == null)
                    break;
            }

            ViewGroup.LayoutParams params = v.getLayoutParams();
            params.height = normalItemHeight;
            v.setLayoutParams(params);
            v.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides or collapses the source row and doubles the target row to show where the drop lands.
     * nextPage is the target's child index, plus one when moving below the source, since the
     * collapsed source row still counts as a child. Example: first visible 0, source 2, target 5
     * doubles child 6 and sets child 2 to height 1. A target equal to the source keeps its height
     * but turns invisible. No row doubles when the target is the last position.
     */
    private void doExpansion() {
        Logger.debug("draglist", "doExpansion");
        int visibleHeight = 1;
        int nextPage = dragPosition - getFirstVisiblePosition();
        if (dragPosition > dragSourcePosition) {
            nextPage++;
        }
        View srcView = getChildAt(dragSourcePosition - getFirstVisiblePosition());
        for (int i = 0;; i++) {
            View v = getChildAt(i);
            if (v == null) {
                break;
            }

            int height = normalItemHeight;
            int visibility = View.VISIBLE;
            if (v.equals(srcView)) {
                if (dragPosition == dragSourcePosition) {
                    visibility = View.INVISIBLE;
                } else {
                    height = visibleHeight;
                }
            } else if (i == nextPage && dragPosition < getCount() - 1) {
                height = expandedItemHeight;
            }

            ViewGroup.LayoutParams params = v.getLayoutParams();
            params.height = height;
            v.setLayoutParams(params);
            v.setVisibility(visibility);
        }
    }

    /**
     * While dragView exists, the drag logic takes and consumes every event. Otherwise the swipe
     * detector runs before ListView's own handling.
     */
    public boolean onTouchEvent(MotionEvent ev) {
        if ((dragListener != null || dropListener != null) && dragView != null) {
            int action = ev.getAction(); 
            switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                int x = (int) ev.getX();
                int y = (int) ev.getY();
                updateDragView(x, y);
                int pos = getInsertPosition(y);
                if (pos >= 0) {
                    // On touch-down or a new position, dragListener may refuse the move by
                    // returning false. Then dragPosition stays unchanged, and this event brings no
                    // expansion and no scroll.
                    if (action == MotionEvent.ACTION_DOWN || pos != dragPosition) {
                        if (dragListener != null && !dragListener.onIndexPair(dragPosition, pos))
                            break;   // event is handled
                        dragPosition = pos;
                        doExpansion();
                    }
                    int speed = 0;
                    updateScrollBounds(y);
                    if (y > lowerScrollBound) {
                        // The speed is 16 in the outer half of the zone past a bound and 4
                        // otherwise. Example: height 900 and lower 600, so y 800 > 750 scrolls 16
                        // and y 700 scrolls 4. With upper 300, y 100 < 150 gives -16.
                        speed = y > (listHeight + lowerScrollBound) / 2 ? 16 : 4;
                    } else if (y < upperScrollBound) {
                        speed = y < upperScrollBound / 2 ? -16 : -4;
                    }

                    if (speed != 0) {
                        // Scrolls by moving the row at mid-height up by speed pixels, or down when
                        // speed is negative. If the midpoint hits a divider or gap, it probes
                        // further down.
                        int ref = pointToPosition(0, listHeight / 2);
                        if (ref == AdapterView.INVALID_POSITION) {
                            ref = pointToPosition(0, listHeight / 2 + getDividerHeight() + 64);
                        }
                        View v = getChildAt(ref - getFirstVisiblePosition());
                        if (v != null) {
                            setSelectionFromTop(ref, v.getTop() - speed);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                Rect r = hitRect;
                dragView.getDrawingRect(r);
                // Message 0 goes to the handler 50 ms later.
                sendDelayedMessage(0, 50);
                // dropListener hears only targets inside the adapter's range.
                if (dropListener != null && dragPosition >= 0 && dragPosition < getCount()) {
                    dropListener.onSizeChanged(dragSourcePosition, dragPosition);
                }
                // Restores row heights without reloading the adapter.
                unExpandViews(false);
                break;
            default:
                break;
            }
            // Consuming every drag event keeps ListView from scrolling or clicking underneath.
            return true;
        }
        boolean ret = false;
        MotionEvent original = ev;
        if (slideListener != null && slideGestureEnabled) {
            switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                slideState = 1;
                downX = ev.getX();
                downY = ev.getY();
                dragPosition = pointToPosition((int) downX, (int) downY);
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                float deltaX = Math.abs(ev.getX() - downX);
                float deltaY = Math.abs(ev.getY() - downY);
                // A swipe counts when horizontal travel exceeds both the threshold and the
                // vertical travel. Example: threshold 50, dx 80 and dy 20 fire with dir 0 for
                // rightward or 1 for leftward.
                if (1 == slideState && slideListener != null &&
                        deltaX > slideThreshold && deltaX > deltaY)
                {
                    int dir = ev.getX() > downX ? 0 : 1;
                    slideListener.onPositionChanged(dir, dragPosition);
                    // call default deal method
                    ev = MotionEvent.obtain(ev);  // makesure next event is valid, so clone it
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                }
                slideState = 0;
                dragPosition = INVALID_POSITION;
                break;

            default:
                break;
            }
        } 
        try {
            ret = super.onTouchEvent(ev);
        } catch (Exception e) {
            Logger.error("draglist", "listview deal with touch event failed, eat this event", e);
            ret = true;  // consume
        }
        if (ev != original) {
            ev.recycle();
        }

        return ret;
    }

    /**
     * A long press that opened a context menu must not later fire a swipe on release.
     */
    protected void onCreateContextMenu(ContextMenu menu) {
        super.onCreateContextMenu(menu);
        slideState = 0;
    }

    /**
     * Removes any earlier floating view and bitmap first, then shows the bitmap in its own window
     * at 60% alpha. FLAG_NOT_TOUCHABLE lets touches keep reaching the list. y is the row's top on
     * screen. dragBitmap owns the bitmap until stopDragging recycles it.
     */
    private void startDragging(Bitmap bitmap, int y) {
        Logger.debug("draglist", "startDragging");
        if (handler.hasMessages(0)) {
            handler.removeMessages(0);
        }
        stopDragging();

        dragLayoutParams = new WindowManager.LayoutParams();
        dragLayoutParams.gravity = Gravity.TOP;
        dragLayoutParams.x = 0;
        dragLayoutParams.y = y - touchOffsetY + touchRawOffset;
        dragLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dragLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        dragLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        dragLayoutParams.format = PixelFormat.TRANSLUCENT;
        dragLayoutParams.windowAnimations = 0;
        dragLayoutParams.alpha = 0.6f;

        ImageView v = new ImageView(getContext());
        v.setImageBitmap(bitmap);
        dragBitmap = bitmap;

        // "window" is the value of Context.WINDOW_SERVICE.
        windowManager = (WindowManager) getContext().getSystemService("window");
        windowManager.addView(v, dragLayoutParams);
        dragView = v;
    }

    /**
     * Moves the floating window vertically only, keeping it no more than touchSlop above the
     * list's top on screen.
     */
    private void updateDragView(int x, int y) {
        int[] location = new int[2];
        getLocationOnScreen(location);

        y = y - touchOffsetY + touchRawOffset;
        y = Math.max(y, location[1] - touchSlop);
        dragLayoutParams.y = y;
        windowManager.updateViewLayout(dragView, dragLayoutParams);
    }

    /**
     * Does nothing when no drag view or bitmap is held, so it can be called more than once. The
     * image is detached before its bitmap is recycled.
     */
    final void stopDragging() {
        Logger.debug("draglist", "stopDragging");
        if (dragView != null) {
            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            wm.removeView(dragView);
            dragView.setImageDrawable(null);
            dragView = null;
        }

        if (dragBitmap != null) {
            dragBitmap.recycle();
            dragBitmap = null;
        }
    }

    public boolean isDragging() {
        return dragView != null;
    }

    /**
     * Ends a drag outside the touch flow, as the release path does, but without notifying
     * dropListener.
     */
    public void finishDrag() {
        if (isDragging()) {
            sendDelayedMessage(0, 50);
            this.unExpandViews(false);
        }
    }

    private void sendDelayedMessage(int what, int delay) {
        Message message = handler.obtainMessage(what);
        handler.sendMessageDelayed(message, delay);
    }

    public void setDragListener(IndexPairFilter listener) {
        dragListener = listener;
    }

    public void setDropListener(OnSizeListener l) {
        dropListener = l;
    }

    public void setItemSlideListener(OnPositionListener l) {
        slideListener = l;
    }

    /**
     * Dragging needs both a handle id and a drag or drop listener.
     */
    public void setDragHandleId(int id) {
        dragHandleId = id;
    }

    public void resetDragHandle() {
        dragHandleId = -1;
    }

    /**
     * Swipes are reported only while this is true and slideListener is set.
     */
    protected void setSlideGestureEnabled(boolean enable) {
        slideGestureEnabled = enable;
    }
}
