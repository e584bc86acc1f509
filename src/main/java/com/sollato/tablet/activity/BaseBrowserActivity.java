/*
 * Shared base for the browser's activities. onCreate prepares process-wide browser state through
 * initBrowserState, stores the display size, registers the activity as a ThemeManager listener and
 * calls Browser.initIab. onDestroy removes the listener, calls Browser.releaseIab and raises the
 * destroyed flag. Theme changes arrive through onThemeChanged and reach subclasses via the
 * applyTheme hook, which applyCurrentTheme can also trigger on demand. onStart and onStop report
 * to EasyTracker, while onPause and onResume report to StatsReporter.
 */
package com.sollato.tablet.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.Display;
import android.view.WindowManager;

import com.sollato.tablet.StatsReporter;
import com.sollato.tablet.browser.Browser;
import com.sollato.tablet.browser.BrowserSettings;
import com.sollato.tablet.browser.ProcessManager;
import com.sollato.tablet.theme.BoatTheme;
import com.sollato.tablet.theme.ThemeChangeListener;
import com.sollato.tablet.theme.ThemeManager;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.File;

public class BaseBrowserActivity extends Activity implements ThemeChangeListener {
    /**
     * Set only in onDestroy and read through isActivityDestroyed.
     */
    protected boolean destroyed = false;
    /**
     * Width and height as computed by Browser from the default display. They are refreshed on each
     * configuration change so that a rotation is reflected.
     */
    protected int displayWidth;
    protected int displayHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before the display is measured, so the orientation and theme setup inside
        // initBrowserState has already happened.
        initBrowserState(this);
        Display dis = getWindowManager().getDefaultDisplay();
        displayWidth= Browser.displayWidth(dis);
        displayHeight= Browser.displayHeight(dis);

        ThemeManager tm = ThemeManager.getInstance();
        // Paired with removeListener in onDestroy.
        tm.addListener(this);
        EasyTracker.getInstance().setContext(this);

        Browser.initIab(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        EasyTracker.getInstance().activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Recomputed because a configuration change handled by the activity can change the display
        // dimensions without recreating it.
        Display dis = getWindowManager().getDefaultDisplay();
        displayWidth = Browser.displayWidth(dis);
        displayHeight = Browser.displayHeight(dis);
    }

    @Override
    protected void onDestroy() {
        ThemeManager tm = ThemeManager.getInstance();
        tm.removeListener(this);
        // The flag is raised before super.onDestroy, so code that runs during platform teardown
        // already sees the activity as destroyed.
        destroyed = true;
        Browser.releaseIab(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        StatsReporter.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        StatsReporter.onResume(this);
        super.onResume();
    }

    @Override
    public boolean onCreateThumbnail(Bitmap outBitmap, Canvas canvas) {
        boolean ret = false;
        // Any exception from the platform thumbnail call is printed, and the method reports false,
        // meaning no thumbnail was drawn.
        try {
            ret = super.onCreateThumbnail(outBitmap, canvas);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public boolean isLandscape() {
        return this.getResources().getConfiguration().orientation
            == Configuration.ORIENTATION_LANDSCAPE;
    }

    public int getDisplayWidth() {
        return displayWidth;
    }

    public int getDisplayHeight() {
        return displayHeight;
    }

    public void setScreenBrightness(float val) {
        WindowManager.LayoutParams winParam = getWindow().getAttributes();
        winParam.screenBrightness = val;
        getWindow().setAttributes(winParam);
    }

    public boolean isActivityDestroyed() {
        return destroyed;
    }

    @Override
    public File getCacheDir() {
        // Returns the application's cache directory, so every activity based on this class shares
        // one cache location.
        return getApplication().getCacheDir();
    }

    @Override
    public void onThemeChanged(BoatTheme currTheme) {
        applyTheme(currTheme);
    }

    /**
     * Lets a subclass apply the current theme at once, without waiting for an onThemeChanged call.
     */
    public void applyCurrentTheme() {
        ThemeManager tm = ThemeManager.getInstance();
        applyTheme(tm.getCurrentTheme());
    }

    // subclasses override this method to apply the theme
    public void applyTheme(BoatTheme currTheme) {
    }

    /**
     * Static, so it needs only an Activity and can run the same setup for any activity.
     */
    public static void initBrowserState(Activity activity) {
        BrowserSettings.applyBrightness(activity);
        // Resets the remembered orientation to unspecified before applyOrientation runs below.
        Browser.lastOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        ProcessManager.startBrowser();
        com.sollato.tablet.firefoxsync.SyncPreferences.init(activity);
        BrowserSettings.getInstance().applyOrientation(activity);
        // The theme is loaded once per process, by whichever activity starts first; every screen
        // reads it through ThemeManager.getCurrentTheme.
        ThemeManager tm = ThemeManager.getInstance();
        if (tm.getCurrentTheme() == null) {
            tm.init(activity.getApplicationContext());
        }
    }
}
