/*
 * Handler for HomeView messages, by what code: 0 moves a dragged item out of an open folder onto
 * the speed dial grid, 1 dismisses the menu, and 2 starts the loading thread. Other codes are
 * ignored.
 */
package com.sollato.tablet.view;

import android.os.Handler;
import android.os.Message;

import com.sollato.tablet.draggable.SpeedialItemView;

class HomeHandler extends Handler {
    final HomeView homeView;

    HomeHandler(HomeView homeview) {
        homeView = homeview;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case 0:
                // Ignored unless the home view is still showing and a drag is still in progress
                // when the message arrives.
                if (!homeView.isShowing() || !homeView.dragController.isDragging())
                    break;
                // move the dragged item out of the folder onto the speed dial grid
                homeView.folderView.close();
                SpeedialItemView itemView = (SpeedialItemView)message.obj;
                if (itemView != null) {
                    // The observer is unregistered while the item is removed and added again, and
                    // restored before the drag resumes on the grid's new view.
                    homeView.unregisterObserver();
                    homeView.folderAdapter.removeItem(itemView.getSpeedialItem(), true);
                    homeView.decrementItemCount();
                    homeView.hide();
                    SpeedialItemView addedView = homeView.speedialAdapter.addItem(itemView.getSpeedialItem(), false);
                    homeView.registerObserver();
                    homeView.speedialGrid.startDrag(addedView);
                }
                break;
            case 1:
                homeView.dismissMenu();
                break;
            case 2:
                homeView.startLoadingThread();
                break;
            default:
                break;
        }
    }
}
