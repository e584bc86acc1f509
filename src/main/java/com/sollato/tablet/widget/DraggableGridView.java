/*
 * Shows adapter-supplied speed-dial tiles in a fixed grid, scrolls it vertically and lets a
 * long-pressed tile be dragged to another cell. handleTouch records positions and posts tap and
 * long-press messages to the shared GestureHandler. Once onLongClick has set draggingIndex, it
 * moves the dragged tile and shifts the others through animateGap, which tracks their visual slots
 * in itemPositions. On release, startFling seeds scrollVelocity for AutoScrollTask. exitDrag then
 * either merges the dropped tile into a loaded target or commits the new order through
 * reorderChildren. Subclasses supply the cell geometry and onLayout; layoutCells places children
 * with the same cell math.
 */
package com.sollato.tablet.widget;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Toast;

import com.sollato.tablet.BrowserActivity;
import com.sollato.tablet.BrowserController;
import com.sollato.tablet.R;
import com.sollato.tablet.browser.BrowserDb;
import com.sollato.tablet.browser.TabState;
import com.sollato.tablet.draggable.SpeedialAdapter;
import com.sollato.tablet.draggable.SpeedialItemView;
import com.sollato.tablet.util.Logger;

import java.util.ArrayList;
import java.util.Collections;

public abstract class DraggableGridView extends ViewGroup implements
		View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {

    /**
     * Log ratio used as an exponent in getFlingDistance; it is about 2.358, so r/(r-1) is about
     * 1.736.
     */
    private static float flingDecayRatio = (float)(Math.log(0.78) / Math.log(0.9));
    /**
     * Static, so it is shared by every grid; updateFlingConstants sets it before each fling.
     */
    private static float flingPixelScale;
	protected RearrangeListener rearrangeListener;
	protected AdapterView.OnItemLongClickListener itemLongClickListener;

    /**
     * Package-private so GestureHandler can deliver clicks through it.
     */
    ItemClickListener itemClickListener;
	protected DragListener dragListener;

	protected SpeedialAdapter adapter;

	protected BrowserActivity activity;
    // cell width and height in pixels
	protected int cellWidth = -1;
    protected int cellHeight = -1;

    // vertical and horizontal space between icons, in pixels
    protected int horizontalSpace = 0;
    protected int verticalSpace = 0;

    // the actual number of rows and columns in the grid
    protected int actualColumnNum = 0;
    protected int actualRowNum = 0;

    // the number of rows and columns in the grid
    protected int columnCount = 0;
    protected int rowCount = 0;

    // the measured width and height, in pixels, set by onMeasure()
    protected int measuredWidth = 0;
    protected int measuredHeight = 0;
    /**
     * Pixels the content is shifted up. getCellOrigin subtracts it from cell tops, and getIndexAt
     * adds it to touch y when scrollable.
     */
    protected int scrollOffset = 0;
    /**
     * Pixels added to scrollOffset per AutoScrollTask tick. It is set from the last move and the
     * fling, and decayed by the task.
     */
    float scrollVelocity = 0.0F;
    /**
     * Only when true do scrollOffset, moves and the auto-scroll loop take effect; it starts false.
     */
    protected boolean scrollable = false;
    /**
     * Finger position at ACTION_DOWN, used for the touch-slop test.
     */
    private int downX = -1;
    private int downY = -1;
    /**
     * Last finger position in view coordinates without the scroll offset; AutoScrollTask reads
     * touchY for edge scrolling.
     */
    protected int touchX = -1;
    protected int touchY = -1;
    /**
     * Read from a dimension resource. It is both the edge auto-scroll step and the per-move
     * distance that disables dragging.
     */
    protected int scrollStep;
    private int touchSlop;

    /**
     * Child index of the tile being dragged, or -1 when no drag is active.
     */
    protected int draggingIndex = -1;
    /**
     * Last slot for which animateGap ran, or -1 when the gap never moved; a reorder on drop
     * happens only when this is set.
     */
    protected int lastOverIndex = -1;
    /**
     * Slot currently under the dragged tile, possibly -1; exitDrag uses it to pick a merge target.
     */
    protected int overIndex = -1;
    /**
     * dragMode comes from setDraggableMode. dragEnabled is reset on each down and cleared by a
     * large move, and both must be true for a drag to start.
     */
    private boolean dragMode = false;
    private boolean dragEnabled=true;
    private VelocityTracker velocityTracker;
    /**
     * Last fling distance in pixels, signed opposite to the finger's vertical velocity.
     */
    private int flingDelta;

    private float flingFriction;

    private View pressedView;
    private final static String LOGTAG = "dvg";

    boolean isTouching = false;
    /**
     * List of views' positions. Used in rendering views when we dynamically
     * rearrange while dragging.
     */
    protected ArrayList<Integer> itemPositions = new ArrayList<Integer>();

    //gesture
    boolean tapPending;
    /**
     * tapPending runs from down until the TAP message. pressPending runs from TAP until release,
     * cancel or slop. longPressFired blocks the click on release. pendingIndex is the child under
     * the down point.
     */
    boolean pressPending;
    boolean longPressFired;
    int pendingIndex = -1;
    /**
     * Carries gesture messages and the auto-scroll loop.
     */
    Handler handler;
    protected Runnable autoScrollTask;

	/**
	 * Handler and task are created before init so touch handling and setAdapter can post to them.
	 */
	public DraggableGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
        handler = new GestureHandler(this);
        autoScrollTask = new AutoScrollTask(this);
        flingFriction = ViewConfiguration.getScrollFriction();
		init(context);
	}

	public DraggableGridView(Context context) {
		super(context);
        handler = new GestureHandler(this);
        autoScrollTask = new AutoScrollTask(this);
        flingFriction = ViewConfiguration.getScrollFriction();
		init(context);
	}

    /**
     * Waits only the remainder of the long-press timeout, because TAP has already waited the given
     * time. If the timeouts were 500 and 100 ms, this would post after 400 ms.
     */
    final void postLongPress(int timeout) {
        int longPressTimeout = ViewConfiguration.getLongPressTimeout();
        final int longPressDelay = longPressTimeout - timeout;
        handler.sendEmptyMessageDelayed(GestureHandler.LONG_PRESS, longPressDelay);
    }


	/**
	 * Makes the grid its own touch and long-click target and enables custom drawing order so
	 * getChildDrawingOrder can draw the dragged tile last. The context must be a BrowserActivity,
	 * or the cast throws.
	 */
	protected void init(Context context) {

		this.setOnTouchListener(this);
		this.setOnClickListener(this);
		this.setOnLongClickListener(this);
		this.setChildrenDrawingOrderEnabled(true);

        scrollStep = context.getResources().getDimensionPixelSize(R.dimen.speedial_draggable_scroll_step);
        touchSlop = ViewConfiguration.get(mContext).getScaledTouchSlop();
		activity = (BrowserActivity) context;
	}

	/**
	 * A null adapter only removes the views and keeps the previous adapter. Otherwise children and
	 * itemPositions are rebuilt with one -1 entry per item before auto-scroll starts.
	 */
	public void setAdapter(SpeedialAdapter adapter) {

		if (adapter == null) {
			this.removeAllViews();
		} else {
			this.adapter = adapter;
			this.removeAllViews();
            itemPositions.clear();
			for (int i = 0; i < adapter.getCount(); i++) {
				View view = adapter.getViewAt(i, null, null);
				this.addView(view);
                itemPositions.add(-1);
			}
            startAutoScroll();
		}
	}


    /**
     * Matches children to items by index. Extra items are appended. A child is replaced only when
     * its session id, URL or title differ. Children beyond items.size() are dropped unless a tile
     * is being dragged.
     */
    public void setSpeedialItems(ArrayList<SpeedialItemView> items) {
        for (int i = 0; i < items.size(); i++) {
            // Items past the current children are appended, each with a -1 position entry.
            if (i > this.getChildCount() - 1) {
                this.addView(items.get(i));
                itemPositions.add(-1);
            } else {
                TabState newItem = items.get(i).getSpeedialItem();
                SpeedialItemView childView = (SpeedialItemView) this.getChildAt(i);
                TabState oldItem = childView.getSpeedialItem();
                //if old item is as the same as new item, we do not need to remove it
                if (oldItem.getSessionId() == newItem.getSessionId()
                        && oldItem.getUrl() == newItem.getUrl()
                        && oldItem.getTitle() == newItem.getTitle()) {
                }else {
                    this.removeViewAt(i);
                    this.addView(items.get(i), i);
                }
            }

            // A refreshed view at the dragged slot stays hidden until the drop.
            if (draggingIndex == i) {
                this.getChildAt(i).setVisibility(View.INVISIBLE);
            }
        }
        // Extra children are trimmed only when no drag is active, so draggingIndex keeps pointing
        // at a live child.
        if (draggingIndex == -1) {
            while (this.getChildCount() > items.size()) {
                this.removeViewAt(this.getChildCount() - 1);
            }
        }

    }

	public void setOnRearrangeListener(RearrangeListener l) {
		rearrangeListener = l;
	}

    public void setOnItemClickListener(ItemClickListener l) {
        itemClickListener = l;
    }

	public void setDragListener(DragListener l) {
		dragListener = l;
	}

	public void setItemOnLongClickListener(AdapterView.OnItemLongClickListener l) {
		itemLongClickListener = l;
	}

	/**
	 * Must be true for onLongClick to start a drag.
	 */
	public void setDraggableMode(boolean dragMode){
		this.dragMode=dragMode;
	}

    /**
     * The task reposts itself, so removing its pending run ends the loop.
     */
    public void stopAutoScroll(){
        if (this.scrollable) {
            this.handler.removeCallbacks(autoScrollTask);
        }
    }

    /**
     * Removing first keeps a single loop running; the first tick comes 50 ms later.
     */
    public void startAutoScroll(){
        // Check if we should scroll.
        if (this.scrollable) {
            handler.removeCallbacks(autoScrollTask);
            handler.postAtTime(autoScrollTask, SystemClock.uptimeMillis() + 50);
        }
    }

    /**
     * Moves to the bottom of the content; when the content fits in the view, clamping brings it
     * back to 0.
     */
    public void resetScrollOffset() {
        scrollOffset = getMaxScroll();
        clampScrollOffset();
    }

    /** limit scroll offsets set by scrolling or dragging items */
    /** "spring" effect: if outside of preferred bounds, increment position by a fraction of distance to bound */
    protected void clampScrollOffset() {
        // The maximum is floored at 0. An offset below 0 becomes 0 and one above max becomes max,
        // and either case stops the velocity. For example, with max 300 an offset of 320 becomes
        // 300.
        int max = Math.max(getMaxScroll(), 0);
        if(scrollOffset < -0) {
            scrollOffset = -0;
            scrollVelocity = 0;
        } else if(scrollOffset > max + 0) {
            scrollOffset = max + 0;
            scrollVelocity = 0;
        } else if(scrollOffset < 0) {
            if(scrollOffset >= -3){
                scrollOffset =0; //floatsnap to 0
            } else if (!isTouching) {
                scrollOffset -= scrollOffset / 3;
            }
        } else if(scrollOffset > max) {
            if(scrollOffset <= max + 3) {
                scrollOffset = max; //float snap to max
            } else if (!isTouching) {
                scrollOffset = scrollOffset + (max - scrollOffset)/3;
            }
        }
    }

    /** how far you can scroll down */
    protected int getMaxScroll() {

        // Rows are ceil(children / columns) times the cell pitch, minus the view height. For
        // example, 10 tiles in 4 columns with 200 px cells and 20 px spacing give 660 px; with a
        // 500 px view that is 160, and it is negative when everything fits.
        int totalHeight = (int) Math.ceil(
                (double) getChildCount() / (double) columnCount)
                * (cellHeight + verticalSpace);
        return totalHeight - measuredHeight;
    }




	/**
	 * Takes both spec sizes whatever their mode; children are measured later in layoutCells.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);

		this.measuredWidth = width;
        this.measuredHeight = height;
        setMeasuredDimension(width, height);
	}

    /**
     * Subtracts the offsets to bring coordinates from another view into this grid's frame, then
     * runs the shared handling.
     */
    public boolean handleDragTouch(View v, MotionEvent event, int xOffset, int yOffset){
        Logger.debug(LOGTAG, "onDraggingTouch x = " + event.getX());
        Logger.debug(LOGTAG, "onDraggingTouch y = " + event.getY());
        int x = (int) event.getX() - xOffset;
        int y = (int) event.getY() - yOffset;
        return handleTouch(v, event, x, y);
    }
	@Override
	public boolean onTouch(View v, MotionEvent event) {
        return handleTouch(v, event, (int)event.getX(), (int)event.getY());
    }

    /**
     * Returns true for every event, so the grid consumes the whole gesture.
     */
    private boolean handleTouch(View v, MotionEvent event, int targetX, int targetY) {

        Logger.debug(LOGTAG, "onTouch x = " + targetX);
        Logger.debug(LOGTAG, "onTouch y = " + targetY);

        final int action = event.getAction();
        // The tracker collects every event of the gesture for startFling.
        ensureVelocityTracker();
        velocityTracker.addMovement(event);
        switch (action & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            BrowserController ui = activity.getBrowserController();
            // A blocked down is consumed without recording any touch state, so no tap or drag can
            // follow from it.
            if(ui.isDragBlocked()){
                return true;
            }
            ui.clearFocusState();
            ui.autoShowTitleBar(true);
            dragEnabled = true;
            touchX = targetX;
            downX = targetX;
            touchY = targetY;
            downY = targetY;
            isTouching = true;
            // Scroll-adjusted hit test; a touch outside any tile posts no TAP message.
            int index = getIndexAt(touchX, touchY);
            if (index != -1) {
                pendingIndex = index;
                longPressFired = false;
                tapPending = true;
                // If the finger is still down after the tap timeout, GestureHandler shows the
                // press and schedules the long press.
                Message message = new Message();
                message.what = GestureHandler.TAP;
                handler.sendMessageDelayed(message, ViewConfiguration.getTapTimeout());
            }
            break;
        case MotionEvent.ACTION_MOVE:
            // While dragging, the finger moves the tile instead of scrolling.
            if (draggingIndex != -1) {
                // We're in drag mode. Move the dragging view.
                SpeedialItemView tappedWidget = (SpeedialItemView) this
                        .getChildAt(draggingIndex);
                    // where to draw the tile
                    int l = targetX
                            - (1 * tappedWidget.getMeasuredWidth()) / 2;
                    int t = targetY
                            - (1 * tappedWidget.getMeasuredHeight()) / 2;
                    // Centres the tile on the finger: at (300, 400) a 200×180 tile is laid out
                    // from (200, 310).
                    tappedWidget.layout(l, t,
                            l + tappedWidget.getMeasuredWidth(), t
                                    + tappedWidget.getMeasuredHeight());

                // The drop index is -1 outside the grid, or past the end when the last tile is
                // loaded and the dragged one is not; other past-end positions map to the last
                // index.
                int newIndex = getDropIndex(targetX, targetY, tappedWidget);

                // If the tile moves over another cell, clear the pressed
                // state of the previous target.
                if (overIndex != newIndex) {
                    overIndex = newIndex;
                    if (pressedView != null) {
                        pressedView.setPressed(false);
                    }
                }

                // If the over tile has changed, animate the gap.
                if (lastOverIndex != newIndex && newIndex != -1) {
                    SpeedialItemView overWidget = (SpeedialItemView) getItemViewAt(newIndex);
                    TabState overItem = null;
                    if (overWidget != null) {
                        overItem = overWidget.getSpeedialItem();
                    }

                    if (overItem != null) {
                        // An unloaded tile over a loaded one highlights the target as a merge
                        // destination. Otherwise the gap opens only for restorable targets, and
                        // only then does lastOverIndex change.
                        if (overItem.isLoaded() &&  !tappedWidget.getSpeedialItem().isLoaded()) {
                            overWidget.setPressed(true);
                            pressedView = overWidget;
                        } else {
                            if (overItem.canRestore()) {
                                animateGap(newIndex);
                                lastOverIndex = newIndex;
                            }
                        }
                    }
                }
            } else {
                // Positive when the finger moves up; 500 to 480 gives 20, which scrolls the
                // content up by 20 px.
                int move = touchY - targetY;
                // A single jump larger than scrollStep means the gesture is a scroll, so a later
                // long press will not start a drag.
                if (Math.abs(move) > scrollStep) {
                    dragEnabled = false;
                }

                if (scrollable) {
                    scrollOffset += move;

                    //adjust the position of the speedial and make sure it's not out of scroll bounds
                    clampScrollOffset();
                    this.onLayout(true, this.getLeft(), this.getTop(),this.getRight(), this.getBottom());
                    // The last move becomes the release speed that AutoScrollTask continues and
                    // startFling adds to.
                    scrollVelocity = move;
                }
            }
            // Updated after move is computed, because move needs the previous y.
            touchX = targetX;
            touchY = targetY;
            // Vertical slop counts only while a child is pending; horizontal slop always counts.
            if ((pendingIndex != -1 && Math.abs(touchY - downY) > touchSlop)
                    || Math.abs(touchX - downX) > touchSlop) {
                // cancel the pending tap and long press once the finger moves past the touch slop
                handler.removeMessages(GestureHandler.TAP);
                if (pressPending) {
                    handler.removeMessages(GestureHandler.LONG_PRESS);
                    getChildAt(pendingIndex).setPressed(false);
                }
                pressPending = false;
                pendingIndex = -1;
            }
            break;
        case MotionEvent.ACTION_UP:
            // Either flag means the finger went down on a tile and stayed within slop, so the
            // release is a tap.
            if (pressPending || tapPending) {
                // A tap released before the TAP message fired still shows a brief press, which
                // PRESSED_STATE_DURATION clears.
                if (tapPending && pendingIndex != -1) {
                    getChildAt(pendingIndex).setPressed(true);
                }
                // No click is sent after a consumed long press.
                if (!longPressFired) {
                    handler.removeMessages(GestureHandler.LONG_PRESS);
                    Message message = new Message();
                    message.arg1 = targetX;
                    message.arg2 = targetY;
                    message.what = GestureHandler.TAP_CALLBACK;
                    handler.sendMessage(message);
                }
                handler.removeMessages(GestureHandler.TAP);
                handler.sendEmptyMessageDelayed(GestureHandler.PRESSED_STATE_DURATION,
                        ViewConfiguration.getPressedStateDuration());
            }
            tapPending = false;
            pressPending = false;
            // startFling runs before exitDrag and returns while draggingIndex is set, so dropping
            // a tile never flings.
            startFling();
            this.exitDrag();
            break;
        case MotionEvent.ACTION_CANCEL:
            // Cancels pending tap and long press and clears any pressed tile.
            resetPressState();
            tapPending = false;
            pressPending = false;
            break;
        }

        Logger.debug(LOGTAG, "onTouch mDraggingIndex = "+draggingIndex);

        return true;
    }

    /**
     * Computes vertical velocity in px/s. Below the platform minimum fling velocity, the
     * carried-over move speed is dropped, though a capped fling distance is still added.
     */
    public void startFling() {
        if (draggingIndex != -1 || velocityTracker == null) {
            return;
        }

        updateFlingConstants();
        velocityTracker.computeCurrentVelocity(1000);
        int yVelocity = (int) velocityTracker.getYVelocity();
        if (isBelowFlingVelocity(yVelocity)) {
            scrollVelocity = 0;
        }

        // fling distance, capped at 30 pixels
        double flingDistance = getFlingDistance(yVelocity);
        // Caps the added speed at 30 px per tick.
        if( flingDistance > 30 )
            flingDistance = 30;

        // A finger moving down gives positive velocity and a negative delta, so the content moves
        // down.
        flingDelta = (int) (flingDistance * Math.signum(yVelocity * -1));
        scrollVelocity += flingDelta;

    }

    private boolean isBelowFlingVelocity(int yVelocity) {
        ViewConfiguration vc = ViewConfiguration.get(activity);
        int minVelocity = vc.getScaledMinimumFlingVelocity();
        if (Math.abs(yVelocity) < minVelocity) {
            return true;
        }
        return false;
    }

    public void updateFlingConstants() {
        DisplayMetrics m = activity.getResources().getDisplayMetrics();
        // Pixels per inch; density 2 gives 320, so the scale is 320 × 386.0878 × 0.84, about
        // 103,780.
        float ppi = m.density * 160.0f;
        float gpi = 386.0878f;

        flingPixelScale = ppi * gpi * 0.84f;
    }

    private double getFlingLogRatio(int velocity) {
        // Zero velocity gives log(0) = -infinity, which makes the fling distance 0.
        float v = 0.35f * Math.abs(velocity) / (flingFriction * flingPixelScale);
        return Math.log(v);
    }

    private double getFlingDistance(int velocity) {
        double logRatio = getFlingLogRatio(velocity);
        // Equal to friction × scale × (0.35|v| / (friction × scale)) raised to about 1.736, so
        // distance grows faster than velocity.
        return flingFriction * flingPixelScale * Math.exp(logRatio * (flingDecayRatio / (flingDecayRatio - 1.0)));
    }

    /**
     * Obtained once and reused for later gestures.
     */
    public void ensureVelocityTracker() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
    }

    /**
     * Maps a visual slot to the child shown there. A child whose itemPositions entry equals the
     * slot wins; otherwise the child at that index is used. Out-of-range slots give null.
     */
    private SpeedialItemView getItemViewAt(int newIndex) {
        if (newIndex < 0 || newIndex > getChildCount()-1)
            return null;

        //find original position
        for (int i = 0; i < itemPositions.size(); i++) {
            if (itemPositions.get(i) == newIndex) {
                return (SpeedialItemView)getChildAt(i);
            }
        }
        return (SpeedialItemView)getChildAt(newIndex);
    }

	/**
	 * Children between the dragged index and the target slide one slot toward the dragged tile's
	 * home. Dragging 1 to 4 moves 2, 3 and 4 to 1, 2 and 3; dragging 4 to 1 moves 1, 2 and 3 to 2,
	 * 3 and 4. All others go back to their own index.
	 */
	private void animateGap(int target) {

		for (int i = 0; i < this.getChildCount(); i++) {
			View child = this.getChildAt(i);
			if (i == draggingIndex) {
				continue;
			}
			int newPos = i;
			if (draggingIndex < target && i >= draggingIndex + 1 && i <= target) {
				newPos = i - 1;
			} else if (target < draggingIndex && i >= target && i < draggingIndex) {
				newPos = i + 1;
			}

			int oldPos = i;
			// -1 means the child is shown at its own index.
			if(itemPositions.get(i) != -1)
			    oldPos =  itemPositions.get(i);
			if (oldPos == newPos) {
				continue;
			}

			Logger.debug(LOGTAG, "end animateGap i" + i + " = " + newPos);

			// Animate child from (oldPos) to (newPos)
			Point oldXY = getCellOrigin(child, oldPos);
			Point newXY = getCellOrigin(child, newPos);

            // TranslateAnimation offsets are relative to the child's laid-out position, which does
            // not change until reorderChildren.
            int dX = oldXY.x - child.getLeft();
            int dY = oldXY.y - child.getTop();
            int dXN = newXY.x - child.getLeft();
            int dYN = newXY.y - child.getTop();

			TranslateAnimation translateAnim = new TranslateAnimation(
					Animation.ABSOLUTE, dX, Animation.ABSOLUTE, dXN,
					Animation.ABSOLUTE, dY, Animation.ABSOLUTE, dYN);
			translateAnim.setDuration(150);
			translateAnim.setFillEnabled(true);
			// Fill-after keeps the child drawn at the new slot once the 150 ms animation ends.
			translateAnim.setFillAfter(true);

            child.clearAnimation();
            child.startAnimation(translateAnim);

			// Keep track of the item.
			this.itemPositions.set(i, newPos);
		}
	}

    /**
     * Clears any press highlight and commits the drop when a drag is active; isTouching is cleared
     * in every case.
     */
    public void exitDrag() {

        Logger.debug(LOGTAG, "exitDrag === ");
        if (pressedView != null) {
            pressedView.setPressed(false);
        }
        if (draggingIndex != -1) {
            if (lastOverIndex != -1) {
                // reorderChildren sets draggingIndex to lastOverIndex, so the lookup below finds
                // the dragged tile at its new index.
                this.reorderChildren();
            }

            SpeedialItemView tappedWidget = (SpeedialItemView) this
                    .getChildAt(draggingIndex);
            TabState dropTabItem = tappedWidget.getSpeedialItem();
            // overIndex -1 gives a null view and therefore no merge.
            SpeedialItemView overWidget = (SpeedialItemView) getItemViewAt(overIndex);
            TabState overItem = null;
            if (overWidget != null) {
                overItem = overWidget.getSpeedialItem();
            }
            // A merge needs a loaded target that is not full and an unloaded dragged tile. The
            // tile is stored under the target's session at the next order, the target's snapshot
            // id is bumped, and the tile's view and adapter item are removed.
            if (overItem != null && overItem.isLoaded() && !overItem.isFull() && !dropTabItem.isLoaded()) {
                overItem.setSnapshotId(overItem.getSnapshotId() + 1);
                int next_order = BrowserDb.getNextSpeedialOrder(mContext, overItem.getSessionId());
                BrowserDb.addSpeedial(mContext,
                        dropTabItem.getTitle(),
                        dropTabItem.getUrl(),
                        next_order,
                        overItem.getSessionId(),
                        dropTabItem.isLoaded(),
                        dropTabItem.getThumbnail(),
                        dropTabItem.getType(),
                        dropTabItem.getSnapshotId(),
                        dropTabItem.getTimestamp(),
                        false);
                this.removeView(tappedWidget);
                adapter.deleteItem(dropTabItem, true);

            } else {
                if (overItem != null && overItem.isLoaded() && overItem.isFull() && !dropTabItem.isLoaded()) {
                    Toast.makeText(getContext().getApplicationContext(), getContext().getString(R.string.speedial_full, overItem.getUrl()), Toast.LENGTH_LONG).show();
                }
                tappedWidget.setVisibility(View.VISIBLE);
                // With no gap move, the tile is still where the finger left it, so it is placed
                // back in its home cell.
                if (lastOverIndex == -1) {
                    Point xy = getCellOrigin(tappedWidget, draggingIndex);
                    tappedWidget.layout(xy.x, xy.y, xy.x
                        + tappedWidget.getMeasuredWidth(), xy.y
                        + tappedWidget.getMeasuredHeight());
                }
                tappedWidget.clearAnimation();
                tappedWidget.setSpeedialItem(dropTabItem);
            }

            // Drag state is reset last because the steps above read these indexes.
            overIndex = -1;
            lastOverIndex = -1;
            draggingIndex = -1;
        }
        isTouching = false;
    }

    /**
     * The listener gets the original and target indexes before the children are reordered.
     */
    protected void reorderChildren() {
        // Notify the listener, then move the dragged item to the last
        // position it passed over.
        if (rearrangeListener != null) {
            rearrangeListener.onRearrange(this, draggingIndex, lastOverIndex);
        }

        // Reorder the views, to match the current order of items
        ArrayList<SpeedialItemView> children = new ArrayList<SpeedialItemView>();
        for(int i = 0; i< this.getChildCount(); i++) {
            // Fill-after translations from animateGap are cleared so they do not add to the new
            // layout.
            this.getChildAt(i).clearAnimation();
            children.add((SpeedialItemView) this.getChildAt(i));
        }
        this.removeAllViews();

        Logger.debug(LOGTAG, "reorderChildren mDraggingIndex = "+ draggingIndex + " mLastOverIndex = "+lastOverIndex);
        Logger.debug(LOGTAG, "reorderChildren children size = "+children.size());

        // Adjacent swaps equal one remove and insert. Dragging 1 to 4 in [A,B,C,D,E] gives
        // [A,C,D,E,B].
        while(draggingIndex != lastOverIndex){
            if (lastOverIndex == children.size()) {
                children.add(children.remove(draggingIndex));
                draggingIndex = lastOverIndex;
            } else if  (draggingIndex < lastOverIndex) {
                Collections.swap(children, draggingIndex, draggingIndex+1);
                draggingIndex += 1;
            } else if (draggingIndex > lastOverIndex) {
                Collections.swap(children, draggingIndex, draggingIndex-1);
                draggingIndex -= 1;
            }
        }

        // Each re-added child is back at its own index, so its position entry returns to -1;
        // itemPositions must hold at least as many entries as children.
        for (int i = 0; i < children.size(); i++) {
            itemPositions.set(i, -1);
            this.addView(children.get(i));
        }

        // Request re-layout to take into account the new order.
        this.onLayout(true, this.getLeft(), this.getTop(),this.getRight(), this.getBottom());
    }

	/**
	 * Tile clicks come from GestureHandler's TAP_CALLBACK, not from here.
	 */
	@Override
	public void onClick(View v) {
	}

    /**
     * Child under the last finger position, or -1 off the tiles.
     */
    public int getLastTouchIndex() {
        int index = this.getIndexAt(this.touchX, this.touchY);
        return index;
    }

	/**
	 * Sends the pressed state only to the tile under the last touch, after unpressing the one
	 * pressed before.
	 */
	@Override
	protected void dispatchSetPressed(boolean pressed) {

        if (pressedView != null) {
            pressedView.setPressed(false);
        }

        int index = this.getLastTouchIndex();
        if (index != -1) {
            View vh = this.getChildAt(index);
            if (pressed)
                pressedView = vh;
            vh.setPressed(pressed);
        }
	}

	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		// With 5 children and tile 1 dragged, draw slots 0 to 4 give children 0, 2, 3, 4, 1, so
		// the dragged tile is drawn last and on top.
		if (this.draggingIndex != -1) {
			// Dragged child should be drawn on top of all others.
			if (i == childCount - 1) {
				return draggingIndex;
			}
			// Children from the dragged one on shift back by one.
			if (i >= draggingIndex) {
				return i + 1;
			}
		}
		return i;
	}


	@Override
    public boolean onLongClick(View v) {

        Logger.debug(LOGTAG, "onLongClick mDragMode = "+dragMode + " mDragEnable = "+dragEnabled);
        // Returning false leaves the long press unconsumed, so GestureHandler does not set
        // longPressFired and the release still clicks.
        if (!dragEnabled || !dragMode) {
            return false;
        }

        int index = this.getLastTouchIndex();
        Logger.debug(LOGTAG, "onLongClick index = " + index);
        if (index != -1) {
            SpeedialItemView childView = (SpeedialItemView) this.getChildAt(index);

            TabState tabItem = null;
            if (childView != null) {
                tabItem = childView.getSpeedialItem();
            }
            // Only restorable tiles can be dragged.
            if (tabItem != null && tabItem.canRestore()) {
                draggingIndex = index;
                if (dragListener != null) {
                    dragListener.onDragStart();
                }
                // With an external long-click listener, the tile is hidden and the listener's
                // result decides. It gets a null parent and the session id as the id.
                if (itemLongClickListener != null) {
                    childView.setVisibility(View.INVISIBLE);
                    return itemLongClickListener.onItemLongClick(null, childView, index, tabItem.getSessionId());
                } else {
                    animateDragged();
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Fades the dragged tile to half opacity and holds it there.
     */
    protected void animateDragged() {
        View view = this.getChildAt(draggingIndex);
        if (view == null) {
            Logger.error(LOGTAG, "animateDragged v is null", new Throwable());
        }
        AlphaAnimation fadeOutAndHide = new AlphaAnimation(1.0f, 0.5f);
        fadeOutAndHide.setDuration(150);
        fadeOutAndHide.setFillAfter(true);
        fadeOutAndHide.setFillEnabled(true);
        view.clearAnimation();
        view.startAnimation(fadeOutAndHide);
    }



	/**
	 * Adds the scroll offset to y, then maps to a cell. With 200 px cells and 20 px spacing, x =
	 * 450 gives column 2. The index is row × columnCount + column, or -1 past the last child or
	 * outside the grid.
	 */
	protected int getIndexAt(int x, int y) {
		int newX = x;
        int newY = scrollable ? y + this.scrollOffset : y;

		int column = this.getColumnAt(newX);
		int row = this.getRowAt(newY);
		int index = -1;
		if (column != -1 && column < columnCount && row != -1) {
			index = row * columnCount + column;

			if (index >= this.getChildCount()) {
				index = -1;
			}
		}

		return index;
	}

	/**
	 * Same cell math as getIndexAt, except a cell past the end becomes the last index. The
	 * exception is a loaded last tile with an unloaded dragged tile, which gives -1 so it cannot
	 * merge there.
	 */
	protected int getDropIndex(int x, int y, SpeedialItemView child) {

		int newX = x;
        int newY = scrollable ? y + this.scrollOffset : y;

		int column = this.getColumnAt(newX);
		int row = this.getRowAt(newY);
		int index = -1;
		if (column != -1 && column < columnCount && row != -1) {
			index = row * columnCount + column;

			if (index >= this.getChildCount()) {
				SpeedialItemView lastItem = (SpeedialItemView) this
						.getChildAt(this.getChildCount() - 1);
				boolean lastLoaded =  lastItem.getSpeedialItem().isLoaded();
                boolean droppedLoaded = child.getSpeedialItem().isLoaded();
				if (lastLoaded && !droppedLoaded) {
					index = -1;
				} else {
					index = this.getChildCount() - 1;
				}
			}
		}

		return index;
	}

	/**
	 * Subtracts one cell plus spacing per column. Zero or negative x gives -1.
	 */
	protected int getColumnAt(int x) {

        int spaceLeft = (int) x;
        int column = 0;
        while (spaceLeft > 0) {

            if (spaceLeft < cellWidth + horizontalSpace) {
                return column;
            }

            spaceLeft -= (cellWidth + horizontalSpace);
            column++;
        }

        return -1;
	}

	/**
	 * Row version of getColumnAt; y at or below 0 gives -1.
	 */
	protected int getRowAt(int y) {

        int spaceLeft = (int) y;
        int row = 0;

        while (spaceLeft > 0) {

            if (spaceLeft < cellHeight + verticalSpace) {
                return row;
            }

            spaceLeft -= (cellHeight + verticalSpace);
            row++;
        }

        return -1;
	}

    protected Point getCellOrigin(View view, int pos){
        // Adds one spacing on the leading edge. Slot 5 in 4 columns with 200×180 cells and 20 px
        // spacing gives (240, 220) before scroll; columnCount must be above zero.
        int left = (pos % columnCount) * (cellWidth + horizontalSpace) + horizontalSpace;
        int top = (pos / columnCount) * (cellHeight + verticalSpace) + verticalSpace;
        if (scrollable) {
            top = top - scrollOffset;
        }
        return new Point(left, top);
    }

	/**
	 * This class and AutoScrollTask call it directly to reposition children after a scroll, drag
	 * or reorder.
	 */
	protected abstract void onLayout(boolean changed, int left, int top,
			int right, int bottom);

    /**
     * Measures every child to the cell size and puts it in its cell. The dragged child is left
     * where the finger put it.
     */
    protected void layoutCells() {
        // Every child is measured to exactly the cell size.
        int w = MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY);
        int h = MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(w, h);
            // The dragged child is measured but not moved.
            if (i == draggingIndex) {
                continue;
            }
            Point xy = getCellOrigin(child, i);
            child.layout(xy.x, xy.y, xy.x + cellWidth, xy.y + cellHeight);
        }
    }

	public int getActualColumnNum(){
		return this.actualColumnNum;
	}

	public int getActualRowNum(){
		return this.actualRowNum;
	}

    public int getMyMeasureWidth() {
        // Counts a gap on both outer edges: 4 columns of 200 px with 20 px spacing give 900.
        int width = columnCount * cellWidth + (columnCount + 1) * horizontalSpace;
        return width;
    }

    public int getMyMeasureHeight() {
        // Same rule for height: rows × cell height plus (rows + 1) spacings.
        int height = rowCount * cellHeight + (rowCount + 1) * verticalSpace;
        return height;
    }

    public int getHorizontalSpace() {
        return horizontalSpace;
    }

    public int getVerticalSpace() {
        return verticalSpace;
    }

    /**
     * Cancels the pending tap and long press, then unpresses the pending child at once.
     */
    public void resetPressState() {
        handler.removeMessages(GestureHandler.TAP);
        handler.removeMessages(GestureHandler.LONG_PRESS);
        handler.sendEmptyMessage(GestureHandler.PRESSED_STATE_DURATION);
    }

    /**
     * If the last child's item has session id BrowserDb.noId, its view is replaced by a fresh one
     * for the adapter's last item.
     */
    public void refreshAddButton() {
        if (this.getChildCount() == 0 || adapter == null) {
            return;
        }
        SpeedialItemView lastItem = (SpeedialItemView) this
                .getChildAt(this.getChildCount() - 1);
        if (lastItem != null) {
            TabState item = lastItem.getSpeedialItem();
            if (item.getSessionId() == BrowserDb.noId) {
                this.removeView(lastItem);
                this.addView(adapter.getViewAt(adapter.getCount() - 1, null, null));
            }
        }
    }
}
