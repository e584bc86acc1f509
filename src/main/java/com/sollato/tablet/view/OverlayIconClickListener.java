package com.sollato.tablet.view;

import android.view.View;

class OverlayIconClickListener implements android.view.View.OnClickListener {
    final MyOverlayView overlay;

    OverlayIconClickListener(MyOverlayView myoverlayview) {
        overlay = myoverlayview;
    }

    @Override
    public void onClick(View view) {
        BoatWebView boatwebview = overlay.browserTab.getCurrentWebView();
        // Does nothing when the tab has no web view.
        if (boatwebview == null) return;
        
        // overlayIconActive selects the jump to the top, otherwise to the bottom. The fling that
        // offered the jump is then dropped and the icon faded.
        if (overlay.overlayIconActive)
            boatwebview.pageUp(true);
        else
            boatwebview.pageDown(true);
        boatwebview.stopFling();
        overlay.fadeOutOverlayIcon();
    }
}
