/*
 * Base for the service's Drive tasks. It keeps the service's running-task count balanced and
 * carries the silent and enabled flags. onPreExecute increments the count, and either onResult or
 * onCancelled decrements it once.
 */
package com.sollato.tablet.cloudcenter;

import android.os.AsyncTask;

abstract class DataServiceTask extends AsyncTask<String, Void, DataService.MyActionResult> {

    final DataService service;

    /**
     * Set through setSilent before execution. Subclasses use it to tell a background run from a
     * user-requested one.
     */
    protected boolean silent = false;
    /**
     * Subclasses clear this during work, and it is read through isEnabled().
     */
    protected boolean enabled = true;
    /**
     * Lets onCancelled decrement only when onPreExecute had incremented, keeping the two calls
     * paired.
     */
    private boolean started = false;

    DataServiceTask(DataService service) {
        this.service = service;
    }

    @Override
    protected void onPostExecute(DataService.MyActionResult result) {
        onResult(result);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();

        // A cancelled task also frees the service's task state.
        service.taskState = 0;
        if (started) {
            service.adjustTaskAccount(false);
        }
    };

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        started = true;
        service.adjustTaskAccount(true);
    }

    /**
     * Skips the decrement for a cancelled task, since onCancelled covers that path.
     */
    protected void onResult(DataService.MyActionResult result) {
        super.onPostExecute(result);
        if (!isCancelled()) {
            service.adjustTaskAccount(false);
        }
    }

}
