/*
 * Base class for one stage of a sync: each stage builds its request in onStart, does its work in
 * onRun and saves results in onFinish. Each of the three base methods only checks the session's
 * cancellation flag, so subclasses call super first to stop early.
 */
package com.sollato.tablet.firefoxsync;

import android.content.Context;

public abstract class SyncStep {
    protected SyncSession monitor;
    protected Context context;

    public SyncStep(Context context, SyncSession monitor) {
        this.context = context;
        this.monitor = monitor;
    }
    
    /**
     * Subclasses override this and call it first, so a cancel before the stage starts throws
     * before any work.
     */
    public void onStart() throws StageStopException {
        checkCancelled();
    }

    public void onRun() throws StageStopException {
        checkCancelled();
    }

    public void onFinish() throws StageStopException {
        checkCancelled();
    }
    
    public abstract int getStepId();

    public boolean isCancelled() {
        return monitor.isCancelled();
    }
    
    /**
     * A cancelled session stops the current step with code 2, tagged with that step's id.
     */
    public void checkCancelled() throws StageStopException {
        if (isCancelled())
            throw new StageStopException(getStepId(), 2, "user cancelled this sync.");
    }

}
