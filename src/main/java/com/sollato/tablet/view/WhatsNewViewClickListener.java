package com.sollato.tablet.view;

import android.view.View;

//==============================================================================
class WhatsNewViewClickListener implements View.OnClickListener {
    final WhatsNewView view;

    WhatsNewViewClickListener(WhatsNewView view) {
        this.view = view;
    }


    //==============================================================================
    @Override
    public void onClick(View v) {
        // Forwards the click to the view's controller; the clicked View is ignored.
        view.controller.onWhatsNewClicked();
    }
}
