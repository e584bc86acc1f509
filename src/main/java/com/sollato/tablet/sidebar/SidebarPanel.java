/*
 * Paged sidebar whose page 0 means closed: it opens and closes by snapping between pages and hides
 * itself with View.GONE. Each click first snaps back to page 0. A handler message 300 ms later
 * then either hides the panel (action views) or only sets pendingHide, which a later
 * applyPendingHide call turns into a hide. Touches reach the paging logic only while
 * canHandleTouch passes; otherwise they are left unconsumed.
 */
package com.sollato.tablet.sidebar;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import com.sollato.tablet.BrowserActivity;
import com.sollato.tablet.BrowserController;
import com.sollato.tablet.BrowserController2;
import com.sollato.tablet.action.Action;
import com.sollato.tablet.action.ActionHelper;
import com.sollato.tablet.action.ImageViewAction;
import com.sollato.tablet.action.MoreAction;
import com.sollato.tablet.browser.BrowserSettings;
import com.sollato.tablet.view.BoatWebView;

public class SidebarPanel extends SmoothScrollPagedView 
    implements View.OnClickListener, View.OnLongClickListener, 
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Message codes for the handler; both messages are posted CLICK_DELAY (300 ms) after the click
     * that causes them.
     */
    private static final int MESSAGE_HIDE = 0;
    private static final int MESSAGE_CLICK = 2;
    private static final int CLICK_DELAY = 300;

    private BrowserActivity activity;
    private BrowserController2 tabController;
	private BrowserController uiController;
	private Handler handler;

    /**
     * Set by a delayed MESSAGE_CLICK and cleared only by hide; while true, the next
     * applyPendingHide closes the panel.
     */
    private boolean pendingHide;

    /** The context must be a BrowserActivity. */
    public SidebarPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        activity = (BrowserActivity) context;
        tabController = activity.getSecondController();
        uiController = activity.getBrowserController();
        // The Handler binds to the looper of the constructing thread, so the callback runs there;
        // the view carried in each message is never read.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // A tapped action closes the panel; after any other click it stays until the
                // next touch on the content.
                if (msg.what == MESSAGE_HIDE) {
                    hide();
                } else if (msg.what == MESSAGE_CLICK) {
                    pendingHide = true;
                }
                return true;
            }
        });
    }

    public void hide() {
        pendingHide = false;
        // Dropping both queued messages stops a click made just before hiding from hiding again or
        // setting pendingHide after the panel is gone.
        handler.removeMessages(MESSAGE_HIDE);
        handler.removeMessages(MESSAGE_CLICK);
        setCurrentPage(0);
        setVisibility(View.GONE);
    }

    /** Page 0 is the closed panel; any other page shows its entries. */
    public boolean isOpen() {
        return getVisibility() == View.VISIBLE && currentPage != 0;
    }

    public boolean isSidebarAnimating() {
        return isPageMoving();
    }

    /** The page keys move through the panel's pages. */
    public void scrollDown() {
        // No bounds check here; an out-of-range page goes straight to snapToPage, which clamps it
        // on the animated path.
        snapToPage(currentPage + 1);
    }

    public void scrollUp() {
        snapToPage(currentPage - 1);
    }

    @Override
    protected void onPageBeginMoving() {
    	// Every page move, opening or closing, first asks the UI controller to hide the sidebar.
    	uiController.hideSidebar();
        super.onPageBeginMoving();
    }

    @Override
    protected void onPageEndMoving() {
        super.onPageEndMoving();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MoreAction action = (MoreAction)view;
        // A tap on a disabled entry does nothing at all, and the panel stays on its page.
        if (action.isActionEnabled()) {
            snapToPage(0);
            
            // Removing the older hide first means rapid taps restart the 300 ms wait and only one
            // hide runs.
            handler.removeMessages(MESSAGE_HIDE);
            final Message hideMessage = handler.obtainMessage(MESSAGE_HIDE, action);
            handler.sendMessageDelayed(hideMessage, CLICK_DELAY);
        }
    }
    
    public void applyPendingHide() {
        if (pendingHide) {
            hide();
        }
    }

    /**
     * Returns true when it started the snap back to page 0, so the caller can treat the event as
     * used; on page 0 it returns false and does nothing.
     */
    public boolean collapseIfExpanded() {
        if (currentPage != 0) {
            snapToPage(0);
            return true;
        }

        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false from both touch methods leaves the event unconsumed, so paging gestures
        // stay off while canHandleTouch fails.
        return canHandleTouch() ? super.onInterceptTouchEvent(event) : false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return canHandleTouch() ? super.onTouchEvent(event) : false;
    }
    
    private boolean canHandleTouch() {
        if (!BrowserSettings.getInstance().isSwipeSidebar()) {
            return false;
        }

        if (uiController.isMenuShowing()) {
            return false;
        }

        if (uiController.isPopupShowing()) {
            return false;
        }

        // in selection mode
        BoatWebView web = tabController.getCurrentWebView();
        if (web != null && web.isSelecting()) {
            return false;
        }

        return true;
    }

    @Override
    public void onClick(View v) {
        // Example: tapping an ImageViewAction snaps to page 0 at once and hides the panel 300 ms
        // later; tapping any other view snaps the same way, but 300 ms later only sets
        // pendingHide.
        snapToPage(0);

        if (v instanceof ImageViewAction) {
            handler.removeMessages(MESSAGE_HIDE);
            final Message hideMessage = handler.obtainMessage(MESSAGE_HIDE, v);
            handler.sendMessageDelayed(hideMessage, CLICK_DELAY);
        } else {
            handler.removeMessages(MESSAGE_CLICK);
            final Message clickMessage = handler.obtainMessage(MESSAGE_CLICK, v);
            handler.sendMessageDelayed(clickMessage, CLICK_DELAY);
        }

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

    }

    @Override
    public boolean onLongClick(View v) {
        // The view must be an Action or the cast throws; returning true only when ActionHelper
        // handles it consumes the long press.
        if (ActionHelper.canHandle(activity,tabController, (Action) v)) {
            snapToPage(0);
            return true;
        }

        return false;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        MoreAction action = (MoreAction)view;
        if (action.isActionEnabled()) {
            // Disabled entries and unhandled actions return false, leaving the long press
            // unconsumed.
            if (ActionHelper.canHandle(activity, tabController, action)) {
                snapToPage(0);
                return true;
            }
        }
        return false;
    }



}
