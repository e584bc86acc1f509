/*
 * Makes a span of text clickable by forwarding each click to a ClickAction.
 */
package com.sollato.tablet.firefoxsync;

import android.text.style.ClickableSpan;
import android.view.View;

class ActionClickableSpan extends ClickableSpan {
    final UILoginActivity activity;

    public ActionClickableSpan(UILoginActivity activity, ClickAction action) {
        super();
        this.activity = activity;
        this.action = action;
    }

    private ClickAction action;

    @Override
    public void onClick(View widget) {
        // A null action makes the span inert, so clicks on it are ignored.
        if (this.action != null) {
            this.action.onClick();
        }
    }

}
