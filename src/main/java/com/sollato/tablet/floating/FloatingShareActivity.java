package com.sollato.tablet.floating;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;

public class FloatingShareActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        handleIntent(intent);
        // finish runs right after openFloatingTab, which is why that method switches to the
        // application context before showing any dialog.
        finish();
    }

    private void handleIntent(Intent intent) {
        if (intent == null) return;

        String action = intent.getAction();
        String uriString = null;

        if (Intent.ACTION_VIEW.equals(action)) {
            Uri uri = intent.getData();
            if (uri != null)
                uriString = uri.toString();
        } else if (Intent.ACTION_SEND.equals(action)) {
            Bundle ext = intent.getExtras();
            if (ext != null)
                uriString = ext.getString(Intent.EXTRA_TEXT);
        }

        if (uriString == null ||
            "boat://home".equals(uriString)) {
            FloatingService.openFloatingTab(this, null, null);
        } else {
            FloatingService.openFloatingTab(this, Uri.parse(uriString), null);
        }

        Tracker gaTracker = EasyTracker.getTracker();
        // tracking
        if (Intent.ACTION_VIEW.equals(action)) {
            if (uriString == null) {
                gaTracker.sendEvent("FloatingTab", "new_ft_launcher", "new_ft_launcher", -1L);
            } else {
                gaTracker.sendEvent("FloatingTab", "new_ft_view", "new_ft_view", -1L);
            }
        } else if (Intent.ACTION_SEND.equals(action)) {
            gaTracker.sendEvent("FloatingTab", "new_ft_share", "new_ft_view", -1L);
        }
    }
}
