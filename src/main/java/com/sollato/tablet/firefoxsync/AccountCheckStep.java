/*
 * Gates the start of a sync session: it passes only if the browser reports the product as owned
 * and the stored sync account data is present, and does no network work. Its run and finish phases
 * add nothing beyond the base class's cancellation checks.
 */
package com.sollato.tablet.firefoxsync;

import android.content.Context;

import com.sollato.tablet.browser.Browser;

public class AccountCheckStep extends SyncStep {
    
    private final int stepId = 1;
    public AccountCheckStep(Context context, SyncSession monitor) {
        super(context, monitor);
    }

    @Override
    public void onStart() throws StageStopException {
        super.onStart();
        
        // Ownership is checked first, so an unowned product stops with code 20 even when account
        // data is also missing.
        if (!Browser.isProductOwned(Browser.firefoxProduct))
            throw new StageStopException(getStepId(), 20, "sync only works for paid user.");
        
        // Stops with code 3 whenever isAccountMissing() reports true.
        if (SyncPreferences.getInstance().isAccountMissing())
            throw new StageStopException(getStepId(), 3, "empty session information.");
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
        return stepId;
    }

}
