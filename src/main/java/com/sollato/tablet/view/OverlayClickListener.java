/*
 * Click listener for HomeView with an empty onClick, so a tap has no effect.
 */
package com.sollato.tablet.view;

import android.view.View;

class OverlayClickListener implements View.OnClickListener {
    final HomeView homeView;

    OverlayClickListener(HomeView homeview) {
        homeView = homeview;
    }

    @Override
    public void onClick(View view) {
    }
}
