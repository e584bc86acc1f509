package com.sollato.tablet.view;

import android.view.View;

class OverlayIconClickListener implements android.view.View.OnClickListener {
    final MyOverlayView overlay;

    OverlayIconClickListener(MyOverlayView myoverlayview) {
        overlay = myoverlayview;
    }

    @Override
    public void onClick(View view) {
        BoatWebView boatwebview = overlay.browserTab.getWebView();
        // Does nothing when the tab has no web view.
        if (boatwebview == null) return;
        
        // overlayIconActive selects page up, otherwise page down. The scroll is then reported and
        // the icon faded.
        if (overlay.overlayIconActive)
            boatwebview.pageUp(true);
        else
            boatwebview.pageDown(true);
        boatwebview.notifyPageScrolled();
        overlay.fadeOutOverlayIcon();
    }
}
