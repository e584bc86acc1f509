/*
 * Process-wide holder of the current BoatTheme and of the list of themes. init must run first. It
 * applies any pending plugin theme whose package is installed, rebuilds the saved theme from
 * BrowserSettings, and falls back to the default theme when the theme has no context. Resource
 * lookups go through the current theme and fall back to the app's own resources on
 * Resources.NotFoundException. setCurrentTheme persists a choice and can notify registered
 * listeners, and static helpers cover backgrounds, tile modes and theme-package checks.
 */
package com.sollato.tablet.theme;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import com.sollato.tablet.R;
import com.sollato.tablet.browser.BrowserSettings;
import com.sollato.tablet.util.BrowserUtils;
import com.sollato.tablet.util.Logger;
import com.sollato.tablet.util.MemoryManager;

import java.io.File;
import java.util.ArrayList;

public class ThemeManager {
    /**
     * Type and state codes. A plugin theme's state is TYPE_BLACK, while built-in themes keep
     * TYPE_DEFAULT whatever their type.
     */
    public static int TYPE_PLUGIN = -1;
    public static int TYPE_DEFAULT = 0;
    public static int TYPE_BLACK = 1;
    /**
     * Parallel arrays: index i gives a built-in theme's type and the suffix used as its package
     * name.
     */
    public static final String[] THEME_SUFFIXES = {"", "_black"};
    public static final int[] THEME_TYPES = {ThemeManager.TYPE_DEFAULT, ThemeManager.TYPE_BLACK};
    private Context context;
    private String[] themeNames;
    /**
     * Plugin themes sorted by name come first, then built-in themes in load order. Package names
     * in the list are unique.
     */
    private ArrayList<BoatTheme> themes = new ArrayList<BoatTheme>();
    /**
     * Makes loadAllThemes add the built-in themes only once.
     */
    private boolean builtinLoaded = false;
    private BoatTheme currentTheme;
    private ArrayList<ThemeChangeListener> listeners = new ArrayList<ThemeChangeListener>();

    /**
     * Created on the first getInstance call; its context stays null until init.
     */
    private static ThemeManager instance = null;

    private ThemeManager() {

    }

    public static ThemeManager getInstance() {
        if (instance == null) {
            instance = new ThemeManager();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context;
        BrowserSettings settings = BrowserSettings.getInstance();
        // A pending theme is applied only if its package still passes getThemePackageInfo;
        // otherwise it stays pending.
        if (!TextUtils.isEmpty(settings.getPendingApplyTheme())) {
            PackageInfo pi = getThemePackageInfo(context, settings.getPendingApplyTheme());
            if (pi != null) {
                settings.setTheme(context, ThemeManager.TYPE_PLUGIN, settings.getPendingApplyTheme());
                settings.clearPendingApplyTheme(context);
            }
        }

        int typeId = settings.getThemeId();
        String packageName = settings.getThemePkg();

        this.themeNames = context.getResources().getStringArray(R.array.theme_package_names);
        currentTheme = new BoatTheme(context, typeId, packageName);

        // hasThemeContext is false when a plugin package cannot be opened. The default theme is
        // then saved and the listeners are notified.
        if (!currentTheme.hasThemeContext()) {
            applyDefaultTheme();
        } else if (currentTheme.getState() == TYPE_BLACK) {
            addTheme(currentTheme);
        }
    }

    /**
     * The empty package name turns off the variant lookup. This theme is not added to themes.
     */
    public void applyDefaultTheme() {
        BoatTheme theme = new BoatTheme(context, TYPE_DEFAULT, "");
        setCurrentTheme(theme, true);
    }

    public void loadAllThemes() {
        if (!builtinLoaded) {
            builtinLoaded = true;
            for (int i = 0; i < THEME_TYPES.length; i++) {
                // The suffix is passed in as the package name, which gives the built-in themes the
                // distinct keys "" and "_black" for findThemeByPackage.
                BoatTheme theme = new BoatTheme(context, THEME_TYPES[i], THEME_SUFFIXES[i]);
                addTheme(theme);
            }
        }
    }


    /**
     * Returns the first listed theme whose package name equals packageName, or null. A null
     * argument never matches.
     */
    public BoatTheme findThemeByPackage(String packageName) {
        BoatTheme target = null;
        for (int i = 0; i < themes.size(); i++) {
            BoatTheme theme = themes.get(i);
            if (theme.getPackageName() != null && theme.getPackageName().equals(packageName)) {
                target = theme;
                break;
            }
        }
        return target;
    }

    private void addTheme(BoatTheme theme) {
        // Skips null and any theme whose package name is already listed.
        if (theme == null || themes == null || findThemeByPackage(theme.getPackageName()) != null) {
            return;
        }
        if (TYPE_DEFAULT != theme.getState()) {
            // Example: with [A, C, built-in, built-in], a plugin named B stops at C and goes to
            // index 1. A plugin named D stops at the first built-in and goes to index 2.
            int index = 0;
            for (BoatTheme th : themes) {
                if (TYPE_DEFAULT == th.getState() || th.getThemeName().compareTo(theme.getThemeName()) > 0) {
                    break;
                }
                index++;
            }
            themes.add(index, theme);
        } else {
            themes.add(theme);
        }
    }

    /**
     * Returns the field itself, so changes made by callers change this list.
     */
    public ArrayList<BoatTheme> getThemes() {
        return themes;
    }


    public BoatTheme getCurrentTheme() {
        return currentTheme;
    }

    /**
     * Saves the type and package first, then replaces the current theme. Listeners are told only
     * when notify is true.
     */
    public void setCurrentTheme(BoatTheme theme, boolean notify) {
        BrowserSettings.getInstance().setTheme(context, theme.getTypeId(), theme.getPackageName());
        currentTheme = theme;
        if (notify) {
            notifyThemeChanged(theme);
        }
    }

    public Drawable getDrawable(int resId) {
        return getDrawable(resId, 0);
    }

    /**
     * currentTheme must have been set by init. If the theme path throws NotFoundException, resId
     * is read from the app; if the app lacks it too, that second call throws.
     */
    public Drawable getDrawable(int resId, int resIdFallBack) {
        Drawable drawable;
        try {
            drawable = currentTheme.getDrawable(resId, resIdFallBack);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
            drawable = context.getResources().getDrawable(resId);
        }
        return drawable;
    }

    public int getColor(int resId) {
        int color;
        try {
            color = currentTheme.getColor(resId);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
            color = context.getResources().getColor(resId);
        }
        return color;
    }

    public ColorStateList getColorStateList(int resId) {
        ColorStateList list;
        try {
            list = currentTheme.getColorStateList(resId);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
            list = context.getResources().getColorStateList(resId);
        }
        return list;
    }

    public int getInteger(int resId) {
        int integer;
        try {
            integer = currentTheme.getInteger(resId);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
            integer = context.getResources().getInteger(resId);
        }
        return integer;
    }

    public void addListener(ThemeChangeListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ThemeChangeListener listener) {
        listeners.remove(listener);
    }

    public void notifyThemeChanged(BoatTheme theme) {
        Logger.e("tm", "notifyCurThemeChanged  = ");
        // Listeners run in registration order on the caller's thread.
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onThemeChanged(theme);
        }
    }

    /**
     * When BrowserUtils.isSdkAtLeast14() is false, sets a bitmap drawable's own tile modes on it
     * again. The same drawable object is returned in every case.
     */
    public static Drawable applyTileMode(Drawable drawable) {
        if (!BrowserUtils.isSdkAtLeast14()
                && drawable != null && drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            bitmapDrawable.setTileModeXY(bitmapDrawable.getTileModeX(),
                    bitmapDrawable.getTileModeY());
            return bitmapDrawable;
        }
        return drawable;
    }

    /**
     * Example: drawable padding (0,4,6,4) on a view padded (10,2,10,2) gives (10,4,6,4). A zero
     * left or right keeps the view's value, while top and bottom always come from the drawable.
     */
    public static void setViewBackground(View v, Drawable d) {
        Rect rect = new Rect();
        int left, top, right, bottom;
        if (d.getPadding(rect)) {
            left = rect.left == 0 ? v.getPaddingLeft() : rect.left;
            right = rect.right == 0 ? v.getPaddingRight() : rect.right;
            top = rect.top;
            bottom = rect.bottom;
        } else {
            left = v.getPaddingLeft();
            right = v.getPaddingRight();
            top = v.getPaddingTop();
            bottom = v.getPaddingBottom();
        }
        v.setBackgroundDrawable(d);
        // Padding is applied after the background because setBackgroundDrawable installs the
        // drawable's own padding.
        v.setPadding(left, top, right, bottom);
    }

    /**
     * Maps 0, 1 and 2 to CLAMP, MIRROR and REPEAT; any other index gives null.
     */
    public static Shader.TileMode toTileMode(int idx) {
        Shader.TileMode tileMode = null;
        switch (idx) {
            case 0:
                tileMode = Shader.TileMode.CLAMP;
                break;
            case 1:
                tileMode = Shader.TileMode.MIRROR;
                break;
            case 2:
                tileMode = Shader.TileMode.REPEAT;
                break;
        }
        return tileMode;
    }


    /**
     * Clears the memory cache and deletes the cached online theme file under the cache directory
     * if it exists. A failed delete is ignored.
     */
    public void clearThemeCache(Context context) {
        //clear memery cache
        MemoryManager.getInstance(context).clear();
        //delte temp theme json
        String path = context.getApplicationContext().getCacheDir().getAbsolutePath();
        String jsonPath = path + "/jsonCache/tmp_online_theme.json";
        File f = new File(jsonPath);
        if (f.exists() && f.isFile()) {
            f.delete();
        }

    }

    public String[] getThemeNames() {
        return themeNames;
    }

    /**
     * Returns null for a package that is not installed or whose meta-data lacks BOAT_FREE_THEME.
     */
    public static PackageInfo getThemePackageInfo(Context context, String packageName) {
        PackageInfo pi = null;
        PackageManager pm = context.getPackageManager();
        try {
            pi = pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        Logger.e("tm", "isBoatThemePkg pi = " + pi);

        if (pi != null && pi.applicationInfo != null) {
            ApplicationInfo ai = pi.applicationInfo;
            // When BrowserUtils.isSdkAbove8() is false and the package info came without
            // meta-data, the meta-data is read again from the application info. ai is the same
            // object as pi.applicationInfo, so the check below sees it.
            if (ai != null && ai.metaData == null && !BrowserUtils.isSdkAbove8()) {
                try {
                    ApplicationInfo tempAi = pm.getApplicationInfo(pi.packageName, PackageManager.GET_META_DATA);
                    pi.applicationInfo.metaData = tempAi.metaData;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }

            if (ai == null || ai.metaData == null || ai.metaData.getString("BOAT_FREE_THEME") == null) {
                pi = null;
            }
        } else {
            pi = null;
        }
        return pi;
    }
    /**
     * True when tag is null, is not a String, or differs from the current theme's package name.
     * For example, tag "_black" with the built-in black theme current gives false.
     */
    public static boolean isNotSameTheme(BoatTheme currentTheme, Object tag){
        return tag == null || !(tag instanceof String) || !currentTheme.getPackageName().equals(tag);
    }
}
