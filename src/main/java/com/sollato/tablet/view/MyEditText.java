/*
 * An EditText whose window attach, text layout rebuild and frame assignment each catch, print and
 * drop any exception from the inherited code, so the widget carries on with whatever state the
 * failed call left.
 */
package com.sollato.tablet.view;

import android.content.Context;
import android.text.BoringLayout;
import android.util.AttributeSet;
import android.widget.EditText;

public class MyEditText extends EditText {
    public MyEditText(Context context) {
        super(context);
    }

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onAttachedToWindow() {
        try {
            super.onAttachedToWindow();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void makeNewLayout(int wantWidth, int hintWidth, BoringLayout.Metrics boring, BoringLayout.Metrics hintBoring,
                                 int ellipsisWidth, boolean bringIntoView) {
        try {
            super.makeNewLayout(wantWidth, hintWidth, boring, hintBoring, ellipsisWidth, bringIntoView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        // Defaults to false, so a throwing super.setFrame reports that the frame did not change.
        boolean v = false;
        try {
            v = super.setFrame(l, t, r, b);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return v;
    }
}
