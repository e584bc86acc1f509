/*
 * Settings for one popup panel: touch, outside-touch and focus flags that default to true,
 * optional key, touch and dismiss listeners, the content view, and a tag the panel returns from
 * getTag.
 */
package com.sollato.tablet.widget;

import android.view.View;
import android.widget.PopupWindow;

public class PopupParams {
    public boolean touchable = true;
    public boolean outsideTouchable = true;
    public boolean focusable = true;

    public View.OnTouchListener touchListener;
    public View.OnKeyListener keyListener;
    public PopupWindow.OnDismissListener dismissListener;

    public View content;
    public boolean expandable;
    public String tag;
}
