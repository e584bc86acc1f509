package com.sollato.tablet.view;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * Watches the speed dial rows behind the home grid and reloads the grid when they change.
 */
class SpeedialObserver extends ContentObserver {
    final HomeView homeView;

    SpeedialObserver(HomeView homeView) {
        super(new Handler());
        this.homeView = homeView;
    }

    @Override
    public void onChange(boolean selfChange) {
        homeView.refreshSpeedial(false);
    }
}
