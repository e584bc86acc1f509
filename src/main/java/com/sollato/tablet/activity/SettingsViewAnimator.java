/*
 * ViewAnimator that records, in the activity's previousIndex, which child was shown before each
 * switch.
 */
package com.sollato.tablet.activity;

import android.content.Context;
import android.widget.ViewAnimator;

class SettingsViewAnimator extends ViewAnimator {
    final PreferencesActivity activity;
    SettingsViewAnimator(PreferencesActivity act, Context context) {
        super(context);
        activity = act;
    }

    @Override
    public void setDisplayedChild(int whichChild) {
        // remember the child shown before switching
        activity.previousIndex = super.getDisplayedChild();
        // The read must come first, since afterwards getDisplayedChild would already return
        // whichChild. Example: moving from child 2 to child 0 stores 2.
        super.setDisplayedChild(whichChild);
    }
}
