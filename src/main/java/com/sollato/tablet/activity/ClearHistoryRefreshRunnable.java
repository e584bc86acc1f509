/*
 * Runs after a date-range history clear and navigates the history fragment up if it still allows
 * editing its selection.
 */
package com.sollato.tablet.activity;

class ClearHistoryRefreshRunnable implements Runnable {
	final ClearHistoryByDateTask task;
    
    ClearHistoryRefreshRunnable(ClearHistoryByDateTask task) {
        this.task = task;
    }
    
    public void run() {
        if (task.owner.canEditSelection()) {
            task.owner.navigateUp();
        }
    }
}
