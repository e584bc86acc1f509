/*
 * Anchored popup window whose content comes from a PopupParams object, hosted inside a
 * PopupContainer that handles back and outside-touch dismissal. The constructor fixes size, input
 * mode, background and animation, then applies the params. setParams clears the previous content
 * and dismiss listener before applying new ones, so one panel can be reused for successive popups.
 * The anchor is held weakly, and showing does nothing once the anchor has been collected.
 */
package com.sollato.tablet.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.sollato.tablet.R;

import java.lang.ref.WeakReference;

public class PopupPanel extends PopupWindow {
    /**
     * Weak so the panel does not keep the anchor's view tree alive. Every use reads it again and
     * must handle null.
     */
    private WeakReference<View> anchorRef;
    private PopupContainer container;
    PopupParams params;

    public PopupPanel(View anchor, PopupParams ps) {
        super(anchor.getContext());
        anchorRef = new WeakReference<View>(anchor);
        params = ps;

        // The anchor is still strongly held through the argument at this point, so the container
        // is always created here.
        ensureContainer();
        setContentView(container);

        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        setBackgroundDrawable(null);
        setAnimationStyle(R.style.AnimationAppNormal);

        applyParams();
    }
    
    private void ensureContainer() {
        if(null == container) {
            View anchor = anchorRef.get();
            if(null == anchor) {
                return;
            }

            Context context = anchor.getContext();
            container = new PopupContainer(this, context);
            container.setOrientation(LinearLayout.VERTICAL);
            container.setGravity(Gravity.CENTER_HORIZONTAL);
        }
    }

    public String getTag() {
        return (params == null) ? null : params.tag;
    }

    /**
     * Clearing first removes the old content view and dismiss listener, so nothing from the
     * previous params survives when ps lacks them.
     */
    public void setParams(PopupParams ps) {
        clearParams();

        params = ps;
        applyParams();
    }

    /**
     * After this, params is null, which PopupContainer checks before it calls any listener from
     * params.
     */
    private void clearParams() {
        params = null;
        container.removeAllViews();
        setOnDismissListener(null);
    }

    private void applyParams() {
        if(null == params || null == container) {
            return;
        }

        if(null != params.content) {
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // A view can have only one parent, so content still attached elsewhere, for example to
            // an earlier container, is detached first. Otherwise addView would throw.
            if(null != params.content.getParent()) {
                ViewParent p = params.content.getParent();
                if(p instanceof ViewGroup) {
                    ((ViewGroup)p).removeView(params.content);
                }
            }
            container.addView(params.content, lp);
        }

        // PopupWindow applies these flags on the next show, or through update() for a window
        // already showing.
        setTouchable(params.touchable);
        setOutsideTouchable(params.outsideTouchable);
        setFocusable(params.focusable);

        if(params.expandable) {
            applyExpansion();
        }

        if(null != params.dismissListener) {
            setOnDismissListener(params.dismissListener);
        }
    }

    /**
     * Does nothing when the anchor has been collected.
     */
    public void showAnchored() {
        View anchor = anchorRef.get();
        if(null == anchor) {
            return;
        }

        container.requestFocus();
        update();
        try {
            container.measure(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Placed at offset 0,0 with no gravity in the anchor's window, not next to the anchor.
            // Any exception while showing is printed and swallowed, which leaves the panel hidden.
            showAtLocation(anchor, Gravity.NO_GRAVITY, 0, 0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void applyExpansion() {

    }

    /**
     * Keeps the window object but leaves it with no content views and no dismiss listener, and
     * getTag then returns null.
     */
    public void release() {
        clearParams();
    }
}
