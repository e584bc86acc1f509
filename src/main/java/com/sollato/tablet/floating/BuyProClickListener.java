/*
 * Opens the shop screen when the dialog's buy button is pressed, passing an iab_index extra of 3.
 * If a floating window is in the foreground, it also broadcasts the dismiss-full-screen action and
 * hides every FloatingService window so the shop is visible. Finally it sends an analytics event.
 */
package com.sollato.tablet.floating;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.sollato.tablet.activity.ShopActivity;
import com.sollato.tablet.util.Logger;
import com.google.analytics.tracking.android.EasyTracker;

final class BuyProClickListener implements DialogInterface.OnClickListener {
    final Context context;

    BuyProClickListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(context, ShopActivity.class);
        intent.putExtra("iab_index", 3);
        // Without the new-task flag, startActivity fails when the context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

        if (StandOutWindow.hasForegroundWindow()) {
            Logger.log("floatingservice", "has foreground window, hide them all, when show buy pro");
            Intent closeDialogIntent = new Intent("com.sollato.tablet.floating.action.DISMISS_FULLSCREEN_ACTIVITY");
            context.sendBroadcast(closeDialogIntent);
            StandOutWindow.hideAll(context, FloatingService.class);
        }

        EasyTracker.getTracker().sendEvent("FloatingTab",
                "ft_multi_tabs_buy", "ft_multi_tabs_buy", -1L);
    }
}
