/*
 * Describes one theme and resolves app resource ids against it. A built-in theme (typeId 0 or 1)
 * keeps state TYPE_DEFAULT and reads from the app's own resources. It swaps in a variant whose
 * name ends with packageName when such a variant exists. A plugin theme (TYPE_PLUGIN) takes its
 * name and compatibility data from an installed package's meta-data and gets state TYPE_BLACK. In
 * any non-default state, each lookup maps the app id to its entry name and type and finds the same
 * name in the theme package's context. It falls back to the app's resource when the package lacks
 * it.
 */
package com.sollato.tablet.theme;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.sollato.tablet.R;

public class BoatTheme {
    /**
     * TYPE_PLUGIN for package themes; otherwise an index into ThemeManager.THEME_TYPES.
     */
    private int typeId;
    private String themeName;
    /**
     * For plugin themes this is the theme package. For built-in themes from loadAllThemes it is
     * the resource-name suffix from THEME_SUFFIXES. An empty value turns off the variant lookup.
     */
    private String packageName;
    private Context context;
    /**
     * Created lazily by getThemeContext or by the first lookup that needs it; null until then.
     */
    private Context themeContext;
    /**
     * Chooses the lookup path: TYPE_DEFAULT reads app resources, and any other state reads through
     * themeContext.
     */
    private int state = ThemeManager.TYPE_DEFAULT;
    /**
     * Loaded once per process from the first context that needs it and shared by all instances.
     */
    private static String[] themeStrings = null;
    /**
     * Stays 0 for built-in themes and for packages without meta-data; otherwise readMetaData sets
     * it from ThemeCompat.
     */
    private int compatLevel;

    private int versionCode;
    private int minSdk;
    private int maxSdk;

    public BoatTheme(Context context, int typeId, String packageName) {
        this.typeId = typeId;
        this.context = context;
        this.packageName = packageName;
        if (typeId == ThemeManager.TYPE_PLUGIN) {
            state = ThemeManager.TYPE_BLACK;
            // getThemePackageInfo returns null for a missing package or one without the theme
            // meta-data key. readThemeInfo then leaves the name and compatibility unset.
            PackageInfo pi = ThemeManager.getThemePackageInfo(context, packageName);
            readThemeInfo(pi);

        } else {
            loadStringArray(context);
            state = ThemeManager.TYPE_DEFAULT;
            // THEME_TYPES maps 0 to 0 and 1 to 1, so typeId picks the theme_names entry directly.
            // Any other value throws ArrayIndexOutOfBoundsException.
            themeName = themeStrings[ThemeManager.THEME_TYPES[typeId]];
            compatLevel = 0;
        }
    }

    private void loadStringArray(Context context) {
        if (themeStrings == null) {
            themeStrings = context.getResources().getStringArray(R.array.theme_names);
        }
    }

    private void readThemeInfo(PackageInfo pi) {
        if (pi != null) {
            ApplicationInfo ai = pi.applicationInfo;
            // metaData is non-null here because getThemePackageInfo only returns packages whose
            // meta-data holds BOAT_FREE_THEME.
            themeName = ai.metaData.getString("BOAT_FREE_THEME");
            typeId = ThemeManager.TYPE_PLUGIN;
            packageName = ai.packageName;
            readMetaData(pi);
        }
    }

    public String getThemeName() {
        return themeName;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getTypeId() {
        return typeId;
    }


    public int getState() {
        return state;
    }

    /**
     * In default state this returns the app context. Otherwise it creates the theme package's
     * context on the first call and caches it. If createPackageContext throws, the result is
     * whatever the check above set, which is null unless the package name was empty or was the
     * app's own.
     */
    public Context getThemeContext() {
        if (state == ThemeManager.TYPE_DEFAULT) {
            return context;
        } else if (themeContext != null) {
            return themeContext;
        } else {
            if (TextUtils.isEmpty(packageName) || context.getPackageName().equals(packageName)) {
                themeContext = context;
            }
            try {
                themeContext = context.createPackageContext(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return themeContext;
    }

    /**
     * Example: an app id for drawable "tab_bg" becomes the id of "drawable/tab_bg" in the theme
     * package, or 0 when the package has no such entry. themeContext must already be set, and each
     * public lookup ensures that first.
     */
    private int getResourceId(int resId) {
        // get resource name from default context
        Resources defaultResources = context.getResources();
        String name = defaultResources.getResourceEntryName(resId);
        String type = defaultResources.getResourceTypeName(resId);
        // try to find resource id from current themes
        return themeContext.getResources().getIdentifier(name, type, themeContext.getPackageName());
    }

    /**
     * this method is only for built-in theme to check if there has special
     * resource in package res folder for a view.
     *
     * @param resId the resource id in default context package
     * @return the alternate resource id, or resId when there is none
     */
    private int getAlternateResourceId(int resId) {
        if (TextUtils.isEmpty(packageName)) {
            return resId;
        }
        // check if there has special resource in package res folder for a
        // view.
        Resources defaultRes = context.getResources();
        String pkg = defaultRes.getResourcePackageName(resId);
        String name = defaultRes.getResourceName(resId);
        String type = defaultRes.getResourceTypeName(resId);
        try {
            // getResourceName gives the fully qualified "package:type/entry" form, which
            // getIdentifier accepts. With suffix "_black", an entry "icon" is looked up as
            // "icon_black", and 0 means no such variant exists. Any lookup error is rethrown as
            // IllegalArgumentException without the original cause.
            int extId = defaultRes
                    .getIdentifier(name + packageName, type, pkg);
            if (extId != 0) {
                return extId;
            }
        } catch (Exception e) {
            throw new IllegalArgumentException();
        }
        return resId;

    }

    public Drawable getDrawable(int resId, int resIdfallBack) {
        if (state == ThemeManager.TYPE_DEFAULT) {
            int extId = getAlternateResourceId(resId);
            if (extId == 0) {
                return context.getResources().getDrawable(resId);
            } else {
                return context.getResources().getDrawable(extId);
            }
        }

        // When no theme context can be created, the app context takes its place, so the lookups
        // below resolve within the app itself.
        if (themeContext == null) {
            themeContext = getThemeContext();
        }
        if (themeContext == null) {
            themeContext = context;
        }

        // The order is resId in the theme, then resIdfallBack in the theme, then resId in the app.
        // The fallback id is never read from the app. Example: if the theme has only the fallback
        // entry, the theme's fallback drawable is returned.
        Drawable d = getDrawableFromPackage(resId);
        if (d == null) {
            if (resIdfallBack != 0) {
                d = getDrawableFromPackage(resIdfallBack);
                if (d != null) {
                    return d;
                }
            }
            // A Resources.NotFoundException from this read propagates to the caller; ThemeManager
            // catches it.
            d = context.getResources().getDrawable(resId);
        }
        return d;
    }

    private Drawable getDrawableFromPackage(int resId) {
        int resourceId = getResourceId(resId);
        if (resourceId != 0) {
            return themeContext.getResources().getDrawable(resourceId);
        }
        return null;
    }

    public Drawable getDrawable(int resourceId) {

        return getDrawable(resourceId, 0);
    }

    /**
     * Same lookup as getDrawable(int, int) but with no fallback id: a theme value if one exists, otherwise
     * the app's own value.
     */
    public int getColor(int resId) {
        if (state == ThemeManager.TYPE_DEFAULT) {
            int extId = getAlternateResourceId(resId);
            if (extId == 0) {
                return context.getResources().getColor(resId);
            } else {
                return context.getResources().getColor(extId);
            }
        }

        if (themeContext == null) {
            themeContext = getThemeContext();
        }
        if (themeContext == null) {
            themeContext = context;
        }
        // 0 means the theme has no entry of that name, so the app's own color is returned.
        int resourceId = getResourceId(resId);
        if (resourceId == 0) {
            return context.getResources().getColor(resId);
        }
        return themeContext.getResources().getColor(resourceId);
    }

    /**
     * Same lookup order as getColor, for color state lists.
     */
    public ColorStateList getColorStateList(int resId) {

        if (state == ThemeManager.TYPE_DEFAULT) {
            int extId = getAlternateResourceId(resId);
            if (extId == 0) {
                return context.getResources().getColorStateList(resId);
            } else {
                return context.getResources().getColorStateList(extId);
            }
        }

        if (themeContext == null) {
            themeContext = getThemeContext();
        }

        if (themeContext == null) {
            themeContext = context;
        }
        int resourceId = getResourceId(resId);
        if (resourceId == 0) {
            return context.getResources().getColorStateList(resId);
        }
        return themeContext.getResources().getColorStateList(resourceId);
    }

    /**
     * Same lookup order as getColor, for integers.
     */
    public int getInteger(int resId) {

        if (state == ThemeManager.TYPE_DEFAULT) {
            int extId = getAlternateResourceId(resId);
            if (extId == 0) {
                return context.getResources().getInteger(resId);
            } else {
                return context.getResources().getInteger(extId);
            }
        }

        if (themeContext == null) {
            themeContext = getThemeContext();
        }

        if (themeContext == null) {
            themeContext = context;
        }
        int resourceId = getResourceId(resId);
        if (resourceId == 0) {
            return context.getResources().getInteger(resId);
        }
        return themeContext.getResources().getInteger(resourceId);
    }

    /**
     * This also creates and caches the theme context. ThemeManager.init uses a false result to
     * switch to the default theme.
     */
    public boolean hasThemeContext() {
        return getThemeContext() != null;
    }

    public int getCompatLevel() {
        return compatLevel;
    }

    /**
     * A missing THEME_MIN_SDK or THEME_MAX_SDK reads as 0. Example: min 0 and max 0 pass the first
     * ThemeCompat test and fail the second, so the white list decides between 2 and 0.
     */
    private void readMetaData(PackageInfo pi) {
        if (pi != null) {
            ApplicationInfo info = pi.applicationInfo;
            if (info != null && info.metaData != null) {
                versionCode = pi.versionCode;
                minSdk = info.metaData.getInt("THEME_MIN_SDK", 0);
                maxSdk = info.metaData.getInt("THEME_MAX_SDK", 0);
                compatLevel = ThemeCompat.getCompatLevel(packageName,
                        versionCode, minSdk, maxSdk);
            }
        }
    }

}
