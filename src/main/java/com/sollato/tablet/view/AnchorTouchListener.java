/*
 * Turns touches on the toolbar buttons into highlight changes and clicks on the owning
 * WebContextMenu. A press or drag inside a button highlights it. A release inside clears the
 * highlight and runs the button's action. Any touch outside the button's bounds clears the
 * highlight.
 */
package com.sollato.tablet.view;

import android.view.MotionEvent;
import android.view.View;

class AnchorTouchListener implements View.OnTouchListener {

    final WebContextMenu menu;

    AnchorTouchListener(WebContextMenu contextMenu) {
        super();
        menu = contextMenu;
    }

    @Override
    public boolean onTouch(View view, MotionEvent me) {
        int x = (int) me.getX();
        int y = (int) me.getY();
        boolean consumed = false;
        if(view != null) {
            // Bounds include the width and height, so a touch exactly on the right or bottom edge
            // still counts as inside.
            if(x >= 0 && x <= view.getWidth() && y >= 0 && y <= view.getHeight()) {
                // These are MotionEvent action codes: 0 is down, 1 up, 2 move and 3 cancel. Only
                // an up inside the bounds triggers the click.
                switch(me.getAction()) {
                case 0: {
                    menu.setButtonHighlight(view, true);
                    break;
                }
                case 1: {
                    menu.setButtonHighlight(view, false);
                    menu.handleButtonClick(view);
                    break;
                }
                case 2: {
                    menu.setButtonHighlight(view, true);
                    break;
                }
                case 3: {
                    menu.setButtonHighlight(view, false);
                    break;
                }
                default:
                    break;
                }
                consumed = true;
            } else {
                // Dragging off the button drops the highlight and still consumes the event, so a
                // release out here never reaches handleButtonClick.
                menu.setButtonHighlight(view, false);
                consumed = true;
            }
        }
        // The event goes unconsumed only when the view is null.
        return consumed;
    }
}
