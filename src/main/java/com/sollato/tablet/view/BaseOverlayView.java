/*
 * Abstract RelativeLayout base for overlays on the browser UI; subclasses report their visibility
 * through isShowing. No constructor here assigns uiController.
 */
package com.sollato.tablet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.sollato.tablet.BrowserUi;

public abstract class BaseOverlayView extends RelativeLayout {
    protected BrowserUi uiController;

    public BaseOverlayView(Context context) {
        super(context);
    }

    public BaseOverlayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BaseOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract boolean isShowing();
}
