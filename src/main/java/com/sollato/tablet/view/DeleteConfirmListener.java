/*
 * Confirm handler that removes the captured speed dial item view from HomeView, then dismisses the
 * dialog through dialogManager with a null id.
 */
package com.sollato.tablet.view;

import android.view.View;

import com.sollato.tablet.draggable.SpeedialItemView;

class DeleteConfirmListener implements View.OnClickListener {
    final HomeView homeView;
    final SpeedialItemView finalSelectedView;

    DeleteConfirmListener(HomeView homeview, SpeedialItemView speeddialitemview) {
        homeView = homeview;
        finalSelectedView = speeddialitemview;
    }

    @Override
    public void onClick(View view) {
        homeView.removeItem(finalSelectedView);
        homeView.dialogManager.dismissDialog((String) null);
    }
}
