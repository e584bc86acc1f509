/*
 * Submits the URL field's text to finishInput when an Enter key press arrives.
 */
package com.sollato.tablet.floating;

import android.view.KeyEvent;
import android.widget.TextView;

class UrlEditorActionListener implements TextView.OnEditorActionListener {
    final WinTab tab;

    UrlEditorActionListener(WinTab tab) {
        this.tab = tab;
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // Editor actions without a KeyEvent are ignored, and only the key-down half of Enter
        // submits, so one press runs finishInput once.
        if (null != event) {
            int action = event.getAction();
            int keyCode = event.getKeyCode();
            if (KeyEvent.ACTION_DOWN == action
                    && KeyEvent.KEYCODE_ENTER == keyCode) {
                tab.finishInput(view.getText().toString());
            }
        }

        return false;
    }

}
