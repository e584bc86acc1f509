/*
 * UI-thread step after LoadThread finishes. It refreshes HomeView's grid only while the activity
 * is alive and the cursor is open, and swallows any exception that updateGrid throws.
 */
package com.sollato.tablet.view;

class LoadCompleteRunnable implements Runnable {
    final LoadThread loadThread;

    LoadCompleteRunnable(LoadThread loadthread) {
        loadThread = loadthread;
    }

    @Override
    public void run() {
        if (loadThread.homeView.activity != null && !loadThread.homeView.activity.isActivityDestroyed() && loadThread.homeView.cursor != null && !loadThread.homeView.cursor.isClosed()) {
            try {
                loadThread.homeView.updateGrid();
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }
    }
}
