package com.sollato.tablet;

import android.content.Context;

import java.util.Map;

/**
 * Older name of the app's event reporting; events go to {@link StatsReporter}.
 */
public final class Analytics {

    private Analytics() {
    }

    public static void sendEvent(Context context, String event, Map<String, String> params) {
        StatsReporter.onEvent(context, event, params);
    }
}
