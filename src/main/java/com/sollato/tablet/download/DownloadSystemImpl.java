/*
 * Implements the downloader's system-services interface on top of an Android Context. The clock,
 * active network, broadcasts and thread start each forward directly to the matching platform call.
 */
package com.sollato.tablet.download;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sollato.tablet.util.Logger;

public class DownloadSystemImpl implements DownloadSystem {
    private Context context;

    public DownloadSystemImpl(Context context) {
        this.context = context;
    }

    @Override
    public long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    @Override
    public NetworkInfo getActiveNetworkInfo() {
        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns null when the connectivity service cannot be obtained. The platform call below
        // also returns null when no network is active, so callers must handle null in both cases.
        if (cm == null) {
            Logger.w("DownloadManager",
                    "couldn't get connectivity manager");
            return null;
        }

        return cm.getActiveNetworkInfo();
    }

    @Override
    public void sendBroadcast(Intent intent) {
        context.sendBroadcast(intent);
    }

    @Override
    public void startThread(Thread thread) {
        thread.start();
    }

}
