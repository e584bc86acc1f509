/*
 * Makes the image at a URL the wallpaper when its menu item is clicked. The click shows a progress
 * dialog that cannot be cancelled, then runs this same object on a new thread. That thread streams
 * the image into WallpaperManager and dismisses the dialog on the UI thread.
 */
package com.sollato.tablet;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.view.MenuItem;

import com.sollato.tablet.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Context menu item that fetches an image and makes it the wallpaper. The download runs on its
 * own thread behind a progress dialog.
 */
class SetWallpaperClickListener implements MenuItem.OnMenuItemClickListener, Runnable {
    private final Activity activity;
    private final String imageUrl;
    private ProgressDialog progress;

    SetWallpaperClickListener(Activity activity, String imageUrl) {
        this.activity = activity;
        this.imageUrl = imageUrl;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        progress = ProgressDialog.show(activity, null,
                activity.getString(R.string.progress_dialog_setting_wallpaper), true, false);
        // run() does the network read here, off the UI thread.
        new Thread(this).start();
        return true;
    }

    @Override
    public void run() {
        InputStream in = null;
        try {
            in = new URL(imageUrl).openStream();
            WallpaperManager.getInstance(activity).setStream(in);
        } catch (IOException e) {
            // A failed download or write is only logged; no message reaches the user.
            Logger.error("ctr", "Unable to set new wallpaper", e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // ignore
                }
            }
            // This sits in finally so the dialog closes on failure as well, and a dialog may only
            // be touched on the UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progress != null && progress.isShowing()) {
                        progress.dismiss();
                    }
                }
            });
        }
    }
}
