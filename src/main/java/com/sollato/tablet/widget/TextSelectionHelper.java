/*
 * Places the two text-selection handles over a web view and runs actions on selected text. Callers
 * pass handle positions in the web view's own coordinates. Each show or update method raises y to
 * at least the visible title height and converts the point to screen coordinates to place the
 * popup. It then converts back and reports the handle's box to the web view. When isSdkAtLeast11
 * returns false, it also shows and hides a selection toolbar.
 */
package com.sollato.tablet.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.sollato.tablet.R;
import com.sollato.tablet.browser.BrowserDb;
import com.sollato.tablet.util.BrowserUtils;
import com.sollato.tablet.util.Logger;
import com.sollato.tablet.view.BoatWebView;
import com.sollato.tablet.view.ImagePopupWindow;
import com.sollato.tablet.view.WebContextMenu;

public class TextSelectionHelper {

    private BoatWebView webView;
    private WebContextMenu selectionController;
    private ImagePopupWindow startHandle;
    private ImagePopupWindow endHandle;

    /**
     * Static, so the sizes measured by the most recent constructor are shared by every instance.
     */
    private static int handleHeight;
    private static int handleWidth;

    /**
     * Height comes from the middle handle drawable and width from the right one. Both handles use
     * these same two numbers for their bounds.
     */
    private void loadHandleSizes() {
        Resources res = webView.getContext().getResources();
        Drawable handle = res.getDrawable(R.drawable.text_select_handle_middle);
        handleHeight = handle.getIntrinsicHeight();
        handle = res.getDrawable(R.drawable.text_select_handle_right);
        handleWidth = handle.getIntrinsicWidth();
    }

    public TextSelectionHelper(BoatWebView webview) {
        webView = webview;
        loadHandleSizes();
    }

    /**
     * Only the view is replaced. Existing handle popups are re-anchored to it the next time they
     * are shown.
     */
    public void setWebView(BoatWebView webview) {
        webView = webview;
    }

    /**
     * Drops the references without hiding anything. After this the hide methods do nothing,
     * because the handle fields are null.
     */
    public void clear() {
        webView = null;
        selectionController = null;
        startHandle = null;
        endHandle = null;
    }

    /**
     * The body runs only when isSdkAtLeast11 returns false. The toolbar controller is created once
     * and pointed at the current web view on later calls.
     */
    public void startSelection() {
        if (!BrowserUtils.isSdkAtLeast11()) {
            if (webView == null) {
                Logger.error("seltext", "top window is null!!!");
                return;
            }

            if (selectionController == null) {
                selectionController = new WebContextMenu(webView);
            } else {
                selectionController.setWebView(webView);
            }
    
            selectionController.showToolbar();
        }
    }

    public void stopSelection() {
        if (!BrowserUtils.isSdkAtLeast11()) {
            if (selectionController != null) {
                selectionController.hideToolbar();
            }
        }
    }

    public ImagePopupWindow getStartHandle() {
        return startHandle;
    }

    public ImagePopupWindow getEndHandle() {
        return endHandle;
    }

    /**
     * The start handle sits to the left of the point, because x is shifted left by handleWidth.
     * Example: web view at screen (100, 50), handle width 40, title height 60 and input (200, 30).
     * y is raised to 60, the popup goes to (260, 110), and the reported bounds are (160, 60, 200,
     * 60 + handleHeight).
     */
    public void showStartHandle(int x, int y) {
        if (webView == null) {
            return;
        }

        // Created on first show and reused afterwards. It is re-anchored in case setWebView
        // changed the view.
        if (startHandle == null) {
            startHandle = new ImagePopupWindow(webView, R.drawable.text_select_handle_middle);
        } else {
            startHandle.setAnchor(webView);
        }

        int dy = webView.getVisibleTitleHeight();
        if (y < dy) {
            y = dy;
        }

        //convert x, y to screen coordinates
        int[] point = new int[2];
        // The web view's screen offset is added to place the popup and subtracted again for the
        // bounds sent back to the web view.
        webView.getLocationOnScreen(point);
        x += point[0] - handleWidth;
        y += point[1];

        startHandle.showAt(x, y);

        // x, y, x, y should be: x - width, y, x, y + height
        webView.setStartHandleBounds(x - point[0], y - point[1], x - point[0] + handleWidth, y - point[1] + handleHeight);
    }

    /**
     * Does nothing if the handle was never shown. Otherwise it uses the same clamp and offsets as
     * showStartHandle but moves the existing popup.
     */
    public void updateStartHandle(int x, int y) {
        if (webView == null || startHandle == null) {
            return;
        }

        int dy = webView.getVisibleTitleHeight();
        if (y < dy) {
            y = dy;
        }

        //convert x, y to screen coordinates
        int[] point = new int[2];
        webView.getLocationOnScreen(point);
        x += point[0] - handleWidth;
        y += point[1];
        
        startHandle.updatePosition(x, y);

        webView.setStartHandleBounds(x - point[0], y - point[1], x - point[0] + handleWidth, y - point[1] + handleHeight);
    }

    /**
     * Hides the popup but keeps the object for the next show.
     */
    public void hideStartHandle() {
        if (startHandle != null) {
            startHandle.hide();
        }
    }

    /**
     * The end handle starts at the point itself with no width shift, so its box spans x to x +
     * handleWidth. With the web view at (100, 50), width 40 and input (200, 80), the popup goes to
     * (300, 130) and the bounds are (200, 80, 240, 80 + handleHeight).
     */
    public void showEndHandle(int x, int y) {
        if (webView == null) {
            return;
        }

        if (endHandle == null) {
            endHandle = new ImagePopupWindow(webView, R.drawable.text_select_handle_right);
        } else {
            endHandle.setAnchor(webView);
        }

        int dy = webView.getVisibleTitleHeight();
        if (y < dy) {
            y = dy;
        }

        //convert x, y to screen coordinates
        int[] point = new int[2];
        webView.getLocationOnScreen(point);
        x += point[0];
        y += point[1];

        endHandle.showAt(x, y);

        // x, y, x, y should be: x, y, x + width, y + height
        webView.setEndHandleBounds(x - point[0], y - point[1], x - point[0] + handleWidth, y - point[1] + handleHeight);
    }

    /**
     * Same as showEndHandle, but it requires an existing handle and only moves it.
     */
    public void updateEndHandle(int x, int y) {
        if (webView == null || endHandle == null) {
            return;
        }

        int dy = webView.getVisibleTitleHeight();
        if (y < dy) {
            y = dy;
        }

        //convert x, y to screen coordinates
        int[] point = new int[2];
        webView.getLocationOnScreen(point);
        x += point[0];
        y += point[1];

        endHandle.updatePosition(x, y);

        // x, y, x, y should be: x, y, x + width, y + height
        webView.setEndHandleBounds(x - point[0], y - point[1], x - point[0] + handleWidth, y - point[1] + handleHeight);
    }

    /**
     * Hides the popup but keeps the object for the next show.
     */
    public void hideEndHandle() {
        if (endHandle != null) {
            endHandle.hide();
        }
    }

    /**
     * An empty or null action or text is ignored, and actions other than SEARCH and SHARE do
     * nothing. The web view must be set, since its context is read without a check.
     */
    public void handleAction(String action, String text) {
        if (TextUtils.isEmpty(action) || TextUtils.isEmpty(text)) {
            return;
        }

        Context ctx = webView.getContext();
        if (action.equals("SEARCH")) {
            BrowserUtils.startWebSearch(ctx, text);
        } else if (action.equals("SHARE")) {
            // SHARE passes the selected text together with the share subject string from
            // resources.
            BrowserDb.shareUrl(ctx, text, ctx.getText(R.string.share_page_subject).toString());
        }
    }
}
