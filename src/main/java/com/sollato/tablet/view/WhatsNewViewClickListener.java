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
        // The clicked View is ignored; the what's-new dialog opens over the overlay's activity.
        new WhatsNewDialog(view.getContext()).show();
    }
}
