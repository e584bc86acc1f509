/*
 * Callback that runs after a speed dial item is saved. When the flag is true, the tab becomes a
 * new grid item, which is shown and the grid refreshed; otherwise the item view captured at
 * construction is updated in place.
 */
package com.sollato.tablet.view;

import com.sollato.tablet.browser.TabState;
import com.sollato.tablet.draggable.SpeedialItemView;

class CreateFolderListener implements SpeedialSaveCallback {
        final HomeView homeView;
        final SpeedialItemView total;

        CreateFolderListener(HomeView homeview, SpeedialItemView speeddialitemview) {
            homeView = homeview;
            total = speeddialitemview;
        }

        @Override
        public void onItemSaved(final TabState tab, final boolean b) {
            if (b) {
                this.homeView.speedialGrid.showItem(this.homeView.speedialAdapter.addItem(tab, true));
                this.homeView.speedialGrid.refresh();
            }
            else {
                total.setSpeedialItem(tab);
            }
        }
    }
