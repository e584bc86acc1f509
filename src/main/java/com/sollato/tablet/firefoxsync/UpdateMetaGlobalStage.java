/*
 * A sync stage with id 500, printed by StageStopException as STAGE_UPDATE_META_GLOBAL, whose
 * start, run and finish steps only call the SyncStep versions and add no work of their own.
 */
package com.sollato.tablet.firefoxsync;

import android.content.Context;

public class UpdateMetaGlobalStage extends SyncStep {
    private final int stageId = 500;

    public UpdateMetaGlobalStage(Context context, SyncSession monitor) {
        super(context, monitor);
    }

    @Override
    public void onStart() throws StageStopException {
        super.onStart();
    }

    @Override
    public void onRun() throws StageStopException {
        super.onRun();

    }

    @Override
    public void onFinish() throws StageStopException {
        super.onFinish();
    }

    @Override
    public int getStepId() {
        return stageId;
    }

}
