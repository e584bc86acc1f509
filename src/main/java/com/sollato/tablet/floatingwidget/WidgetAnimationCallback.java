/*
 * Show and hide start and end events for a widget button. The animator listeners send the end
 * events after a cancel as well.
 */
package com.sollato.tablet.floatingwidget;

public interface WidgetAnimationCallback {
    public void onShowStart();

    public void onShowEnd();

    public void onHideStart();

    public void onHideEnd();

}
