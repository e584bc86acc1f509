/*
 * Runs the gesture action picked from the overlay's popup list. The tapped entry, fetched from the
 * adapter by position, goes to GestureManager together with the overlay's tab and controller.
 * After that the hint text is cleared and the popup is dismissed.
 */
package com.sollato.tablet.view;

import android.view.View;
import android.widget.AdapterView;

import com.sollato.tablet.gesture.GestureManager;

class GestureChoiceClickListener implements android.widget.AdapterView.OnItemClickListener {
   
    final MyOverlayView overlay;
    final GestureChoiceAdapter adapter;

    GestureChoiceClickListener(MyOverlayView myoverlayview, GestureChoiceAdapter gesturechoiceadapter) {
        overlay = myoverlayview;
        adapter = gesturechoiceadapter;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterview, View view, int i, long l) {
        GestureManager.onGestureAction(overlay.activity, adapter.getEntry(i), overlay.browserTab, overlay.browserController);
        overlay.browserController.setHintText((String) null);
        overlay.gesturePopup.dismiss();
    }
}
