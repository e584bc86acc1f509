/*
 * Root layout that reports its laid-out height to the BrowserUi on every layout pass and gives the
 * scanner interface the rectangle inside which codes are framed. That rectangle depends on the
 * controller's title bar height, so setBrowserController must be called before getFramingRect is
 * used.
 */
package com.sollato.tablet.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import com.sollato.tablet.BrowserUi;
import com.sollato.tablet.R;
import com.google.zxing.client.android.camera.IScannedView;

public class MyRootFrameLayout extends FrameLayout implements IScannedView {

    public MyRootFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MyRootFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyRootFrameLayout(Context context) {
        super(context);
    }

    private BrowserUi browserController;

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The height is reported before the children are laid out; without a controller the report
        // is skipped.
        if (browserController != null)
            browserController.onLayoutHeightChanged(bottom-top);
        super.onLayout(changed, left, top, right, bottom);
    }
    
    public void setBrowserController(BrowserUi browserController) {
        this.browserController = browserController;
    }
    
    private Rect framingRectCache;

    @Override
    public Rect getFramingRect() {
        int pad1 = getResources().getDimensionPixelSize(R.dimen.qrcode_framing_padding);
        int pad2 = getResources().getDimensionPixelSize(R.dimen.qrcode_framing_padding_top);
        int pad3 = getResources().getDimensionPixelSize(R.dimen.qrcode_framing_padding_bottom);
        // Example: a 1000x800 view with side padding 40, top padding 60, bottom padding 80 and a
        // 100 px title bar gives Rect(40, 160, 960, 720).
        Rect rect = new Rect(pad1, pad2+browserController.getTitleBarHeight(),
                getWidth()-pad1, getHeight()-pad3);
        Log.d("rootview", "Calculated framing rect: " + rect);
        return rect;
    }

    @Override
    public Rect getFramingRectInPreview() {
        // The first result is cached and returned on every later call, so later changes to the
        // size or the title bar do not reach it.
        if (framingRectCache == null) {
            Rect framingRect = getFramingRect();
            if (framingRect == null) {
                return null;
            }
            Rect rect = new Rect(framingRect);
            rect.left = framingRect.left;
            rect.right = framingRect.right;
            rect.top = framingRect.top;
            rect.bottom = framingRect.bottom;
            framingRectCache = rect;
        }
        return framingRectCache;
    }
}
