/*
 * Static helpers used across the browser: Android version and screen checks, URL normalization and
 * host parsing, bitmap encoding and shaping, starting other apps through intents, launcher
 * shortcuts, the feedback mail and scripts loaded from assets. Several helpers chain together:
 * startWebSearch passes the query through resolveSpecialUrl, which tries resolveBaiduUrl and then
 * resolveVanclUrl, and the first builds its target with buildUserAgentSuffix. getDomainName
 * depends on getHostFromUrl, and the video URL checks depend on findHostStart. sendFeedbackEmail
 * calls hasEmailClient first and builds the subject from getVersionName and getDeviceInfo, which
 * uses getLocaleString. Shared state is a set of mutable static fields: a timestamp, an idle
 * threshold, and lazily filled caches (a theme color id and three script texts) that are loaded on
 * first use and kept for the life of the process.
 */
package com.sollato.tablet.util;

import android.app.Activity;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Path.Direction;
import android.graphics.Path.FillType;
import android.graphics.PorterDuff;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.Display;
import android.widget.Toast;

import com.sollato.tablet.BrowserActivity;
import com.sollato.tablet.R;
import com.sollato.tablet.StatsReporter;
import com.sollato.tablet.browser.Browser;
import com.sollato.tablet.browser.BrowserDb;
import com.sollato.tablet.browser.BrowserSettings;
import com.sollato.tablet.search.SearchEngine;
import com.sollato.tablet.floating.FloatingShareActivity;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every member is static, so callers use the class directly and never create an instance.
 */
public class BrowserUtils {
    /**
     * Holds System.currentTimeMillis() from the latest updateTimestamp call and stays 0 until the
     * first call.
     */
    public static long lastUpdateTime = 0L;
    /**
     * 70 * 1000 = 70000 ms, which is 70 seconds. The field is public and not final, so any code
     * can change it at run time.
     */
    public static long idleThresholdMs = 70*1000l;

    public static void updateTimestamp(){
        lastUpdateTime =  System.currentTimeMillis();
    }

    public static boolean isInternalUrl(String url) {
        return (url == null) || (url.startsWith("file://")) || (url.startsWith("data://")) || (url.startsWith("about:")) || (url.startsWith("content://"));
    }

    /**
     * Each isSdk helper compares Build.VERSION.SDK_INT with a version code. "Above N" is strict
     * and "AtLeast N" includes N, so isSdkAbove8 (FROYO is 8) is first true on API 9, while
     * isSdkAtLeast11 is true on API 11.
     */
    public static boolean isSdkAbove8() {
      return Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO;
    }

    public static boolean isSdkAbove9() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD;
    }

    public static boolean isSdkAbove7() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1;
    }

    /**
     * The exact complement of isSdkAbove7: on any device exactly one of the two returns true.
     */
    public static boolean isSdkAtMost7() {
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.ECLAIR_MR1;
    }

    public static boolean isSdkAtLeast11() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean isSdkAtLeast14() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    public static boolean isSdkAtLeast16() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    /**
     * The exact complement of isSdkAtLeast16.
     */
    public static boolean isSdkBelow16() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean isSdkAtLeast19() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean isSdkAtLeast20() {
        return Build.VERSION.SDK_INT >= 20;
    }

    /**
     * Decides in two stages. High density alone is enough; otherwise a width threshold for the
     * current orientation decides.
     */
    public static boolean isTablet(Activity activity){
        boolean ret = false;

        int dpi = activity.getResources().getDisplayMetrics().densityDpi;
        // Any density above 240 dpi counts as a tablet whatever its size, for example a 320 dpi
        // phone.
        if (dpi > 240) {
            ret = true;
        }
        if (!ret) {
            int orientation = activity.getResources().getConfiguration().orientation;
            Display dis = activity.getWindowManager().getDefaultDisplay();
            int screenWith = Browser.displayWidth(dis);
            // Widths come from Browser.displayWidth. Landscape needs more than 960 px and portrait
            // more than 540 px, so 600 px in portrait is a tablet and 800 px in landscape is not.
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (screenWith > 960) {
                    ret = true;
                }
            }else {
                if (screenWith > 540) {
                    ret = true;
                }
            }
        }

        return ret;
    }

    public static boolean isScreenBetween1024And1280(Activity activity) {
        Display dis = activity.getWindowManager().getDefaultDisplay();
        // Uses the longer side so the result does not depend on orientation. A 1280x800 screen
        // gives 1280, which is in (1024, 1280], so true; 1024x600 gives false because 1024 is
        // excluded (isScreen1024 covers that size).
        int bigger = Math.max(Browser.displayWidth(dis), Browser.displayHeight(dis));
        if (bigger <= 1280 && bigger > 1024)
            return true;
        else
            return false;
    }

    public static boolean isScreen1024(Activity activity) {
        Display dis = activity.getWindowManager().getDefaultDisplay();
        int bigger = Math.max(Browser.displayWidth(dis), Browser.displayHeight(dis));
        return bigger == 1024;
    }

    public static boolean isScreen960(Activity activity) {
        Display dis = activity.getWindowManager().getDefaultDisplay();
        int bigger = Math.max(Browser.displayWidth(dis), Browser.displayHeight(dis));
        return bigger == 960;
    }

    public static boolean isExternalStorageMounted(Context context) {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Looks up a resource of the given type and name in this app's package. If the lookup throws,
     * the result stays BrowserDb.noId. Resources.getIdentifier itself returns 0 for a missing
     * name, so callers may see either value for "not found".
     */
    public static int getResourceId(Context ctx, String defType, String resName) {
        int resId = BrowserDb.noId;

        try {
            String pkgName = ctx.getPackageName();
            resId = ctx.getResources().getIdentifier(resName, defType, pkgName);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return resId;
    }

    public static boolean isHighDensity(Context context) {
        int dpi = context.getResources().getDisplayMetrics().densityDpi;

        // Any density of 200 dpi or more counts as high, so 213, 240 and 320 all qualify.
        return dpi >= 200;
    }

    public static boolean isLowDensity(Context context) {
        int dpi = context.getResources().getDisplayMetrics().densityDpi;

        // The low and medium checks use exact equality, so a density between 120 and 160, or
        // between 160 and 200, matches neither of them nor isHighDensity.
        return dpi == 120;
    }

    public static boolean isMediumDensity(Context context) {
        int dpi = context.getResources().getDisplayMetrics().densityDpi;

        return dpi == 160;
    }

    public static int getVersionCode(Context context)
    {
        final PackageManager packageManager = context.getPackageManager();
        // -1 is returned when the package lookup throws. The exception is swallowed without
        // logging.
        int versionCode = -1;

        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (Exception e) {
        }

        return versionCode;
    }

    public static String getVersionName(Context context)
    {
        final PackageManager packageManager = context.getPackageManager();
        // Starts as "" and is returned unchanged if the package lookup throws.
        String versionName = "";

        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (Exception e) {
        }

        return versionName;
    }

    public static String getDeviceInfo(Context context)
    {
        // Every field is preceded by a comma, so the result starts with ",". sendFeedbackEmail
        // appends it directly after the version name, giving brand, device, SDK level, locale and
        // display build as comma-separated fields.
        StringBuffer sb = new StringBuffer();

        sb.append(",").append(Build.BRAND);
        sb.append(",").append(Build.DEVICE);
        sb.append(",").append(Build.VERSION.SDK_INT);
        sb.append(",").append(getLocaleString(context));
        sb.append(",").append(Build.DISPLAY);

        return sb.toString();
    }

    /**
     * Lazily filled by formatColoredText and shared by all later calls.
     */
    private static String fontColorAttrId;
    public static String formatColoredText(Context context, String text) {
        if (fontColorAttrId == null) {
            TypedValue value = new TypedValue();
            // The attribute is resolved against the first caller's theme only. Later calls reuse
            // the cached id even when a different context or theme is passed.
            context.getTheme().resolveAttribute(16843367, value, true);
            fontColorAttrId = Integer.toString(value.resourceId);
        }
        // Wraps the text in a font tag whose color value is "@" followed by the cached resource
        // id. The text is first passed through stripHttpPrefix.
        return "<font color=\"@" + fontColorAttrId + "\">" + stripHttpPrefix(text) + "</font>";
    }

    private static final Pattern hostPattern = Pattern
            .compile("^(http://)(.*?)(/$)?");
    public static String stripHttpPrefix(String str) {
        if (str == null) return null;
        Matcher hostMatcher = hostPattern.matcher(str);
        if (!hostMatcher.matches() || hostMatcher.groupCount() != 3) return str;
        return hostMatcher.group(2);
    }

    public static final String normalizeUrl(String url) {
        if (url == null) return url;

        // Trims and encodes spaces only when the string contains one, so " a b " becomes "a%20b";
        // a string with no spaces is never trimmed.
        if (url.indexOf(' ') != -1) url = url.trim().replace(" ", "%20");

        if (url.length() != 0 && Uri.parse(url).getScheme() == null) url = "http://" + url;

        try {
            URL urlObject = new URL(url);
            if ((urlObject.getPath() == null) || (urlObject.getPath().length() == 0))
                url += "/";
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return url;
    }

    public static boolean hasMultitouch(Context context) {
        // From Ice Cream Sandwich on, distinct fake-touch multitouch also counts. Earlier versions
        // check only the real touchscreen multitouch feature.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH) ||
                context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_FAKETOUCH_MULTITOUCH_DISTINCT);
        else
            return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH);
    }

    /**
     * Returns null for a null bitmap. PNG is lossless, so the quality value of 100 has no effect
     * on the output.
     */
    public static byte[] encodeBitmapToPng(Bitmap bitmap) {
        if (bitmap == null) return null;

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    // Decode a byte array to a bitmap; returns null for empty data or when out of memory.
    public static Bitmap decodeBitmap(byte[] data) {
        if (data == null || data.length == 0) return null;

        try {
            Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length);

            return bm;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Draws a rounded-rectangle mask with corner radius pixels, then draws the source over it in
     * SRC_IN mode. Source pixels survive only where the mask has alpha, so the corners become
     * transparent. The output is a new ARGB_8888 bitmap and the source is not changed.
     */
    public static Bitmap toRoundedBitmap(Bitmap source, float pixels) {
        if (source == null) return null;

        // Only the alpha of this color matters: with SRC_IN the result takes its color from the
        // source and its coverage from the mask.
        final int color = 0xff424242;
        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, source.getWidth(), source.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, pixels, pixels, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, rect, rect, paint);

        return output;
    }

    /**
     * Returns null for empty input or anything that fails Patterns.WEB_URL.
     */
    public static String getHostFromUrl(String url) {
        // Returns null for empty input and for any input that Patterns.WEB_URL rejects.
        String host = null;

        if (TextUtils.isEmpty(url)) {
            host = null;
        } else if (!Patterns.WEB_URL.matcher(url).matches()) {
            host = null;
        } else {
            try {
                URL tmp = new URL(url);
                host = tmp.getHost();
            } catch (MalformedURLException e) {
                // try to get host from url
                if (url.startsWith("http://")) url = url.substring(7);
                else if (url.startsWith("https://")) url = url.substring(8);

                if (url.startsWith("www.")) url = url.substring(4);
                int index = url.indexOf("/");
                if (index > 0) url = url.substring(0, index);
                host = url;

                e.printStackTrace();
            }
        }

        return host;
    }

    /**
     * Returns null only for null input. Input that Patterns.WEB_URL rejects, and a WEB_URL match
     * whose host cannot be found, are both returned unchanged.
     */
    public static String getDomainName(String url) {
        String domain = null;

        if (url == null) {
            domain = null;
        }
        else {
            if (Patterns.WEB_URL.matcher(url).matches()) {
                String host = getHostFromUrl(url);
                if (host == null) {
                    return url;
                }
                String[] tmp = host.split("\\.");
                if (tmp.length > 2) {
                    domain = "";
                    for (int i = 1; i < tmp.length - 1; i++) {
                        if (i != tmp.length - 2) {
                            domain += tmp[i] + ".";
                        } else {
                            domain += tmp[i];
                        }
                    }
                } else {
                    domain = tmp[0];
                }

            }else {
                domain = url;
            }
        }

        return domain;
    }
    /**
     * The same check as isPackageInstalled with the package name fixed. getApplicationInfo throws
     * NameNotFoundException when the package is absent, which leaves the result false.
     */
    public static boolean isBoatGoInstalled(Context context) {
        boolean available = false;

        final String boatGoProviderPkg = "com.boatgo.browser";

        PackageManager pm = context.getPackageManager();
        try {
            final ApplicationInfo ai2 = pm.getApplicationInfo(boatGoProviderPkg, PackageManager.GET_META_DATA);

            if (!TextUtils.isEmpty(ai2.packageName)
                    && ai2.packageName.equals(boatGoProviderPkg)) {
                available = true;
            }
        } catch (NameNotFoundException e) {
        }

        return available;
    }

    public static String getFileExtension(String fileName) {
        String ext = null;

        // Takes the text after the last dot and requires at least one character after it.
        // "a.tar.gz" gives "gz", "a." gives null, ".bashrc" gives "bashrc", and "a" gives null.
        if (!TextUtils.isEmpty(fileName)) {
            int idx = fileName.lastIndexOf('.');
            if (idx > -1 && idx < fileName.length()-1) {
                ext = fileName.substring(idx+1);
            }
        }

        return ext;
    }

    /**
     * Returns null when the asset cannot be opened or read; the stack trace is printed.
     */
    public static String readAssetText(Context context, String assetFile) {
        String text = null;
        try {
            InputStream is = context.getAssets().open(assetFile);
            text = BrowserUtils.readStreamToString(is);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return text;
    }

    /**
     * Decodes with the platform default charset and appends "\n" after every line, including the
     * last, so "a\nb" becomes "a\nb\n". The stream is closed here after the loop, so callers must
     * not reuse it.
     */
    public static String readStreamToString(InputStream is) throws IOException {
        BufferedReader reader =  new BufferedReader(new InputStreamReader(is));
        StringBuffer buffer = new StringBuffer();
        String line = null;
        while ((line = reader.readLine()) != null) {
            buffer.append(line).append("\n");
        }
        is.close();

        return buffer.toString();
    }

    public static boolean isYoutubeAppInstalled(Context context) {
        // Resolves a view intent with the vnd.youtube scheme, restricted to the YouTube app
        // package. The result is true only when that package has a matching default activity.
        Intent test = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:test"));
        test.setPackage("com.google.android.youtube");
        ResolveInfo resInfo = context.getPackageManager().resolveActivity(test, PackageManager.MATCH_DEFAULT_ONLY);

        return resInfo != null;
    }

    /**
     * Does nothing for an empty id. If the app is missing, the ActivityNotFoundException is
     * printed and no fallback is tried.
     */
    public static void openYoutubeVideo(Context context, String videoId) {
        if (!TextUtils.isEmpty(videoId)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId));
            intent.setPackage("com.google.android.youtube");
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens the link as a browsable view intent restricted to the YouTube app package. It fails
     * silently, like openYoutubeVideo, when no activity handles it.
     */
    public static void openYoutubeLink(Context context, String link) {
        if (!TextUtils.isEmpty(link)) {
            Uri uri = Uri.parse(link);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setPackage("com.google.android.youtube");
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean isYoutubeHost(String url) {
        boolean isYoutube = false;

        if (!TextUtils.isEmpty(url)) {
            int idx = findHostStart(url);
            if (idx != -1) {
                if (url.regionMatches(true, idx, "www.youtube.com", 0, "www.youtube.com".length()))
                    isYoutube = true;
                else if (url.regionMatches(true, idx, "m.youtube.com", 0, "m.youtube.com".length()))
                    isYoutube = true;
            }
        }

        return isYoutube;
    }

    /**
     * Accepts only the www host followed by "/watch" or "/v/". Mobile-host watch pages are
     * therefore false here even though isYoutubeHost accepts them.
     */
    public static boolean isYoutubeWatchUrl(String url) {
        boolean isWatchUrl = false;

        if (!TextUtils.isEmpty(url)) {
            int idx = findHostStart(url);
            if (idx != -1) {
                if (url.regionMatches(true, idx, "www.youtube.com/watch", 0, "www.youtube.com/watch".length()))
                    isWatchUrl = true;
                else if (url.regionMatches(true, idx, "www.youtube.com/v/", 0, "www.youtube.com/v/".length()))
                    isWatchUrl = true;
            }
        }

        return isWatchUrl;
    }

    public static boolean isYoutubeThumbnailUrl(String url) {
        // Starts true and is set to false on every path that fails. The thumbnail hosts checked
        // are i and i1 to i4, each followed by "/vi/", compared case-insensitively after the
        // scheme.
        boolean isThumbnailUrl = true;

        if (TextUtils.isEmpty(url)) {
            isThumbnailUrl = false;
        }
        else {
            int idx = findHostStart(url);
            if (idx == -1) {
                isThumbnailUrl = false;
            }
            else {
                if (url.regionMatches(true, idx, "i.ytimg.com/vi/", 0, "i.ytimg.com/vi/".length()))
                    isThumbnailUrl = true;
                else if (url.regionMatches(true, idx, "i1.ytimg.com/vi/", 0, "i1.ytimg.com/vi/".length()))
                    isThumbnailUrl = true;
                else if (url.regionMatches(true, idx, "i2.ytimg.com/vi/", 0, "i2.ytimg.com/vi/".length()))
                    isThumbnailUrl = true;
                else if (url.regionMatches(true, idx, "i3.ytimg.com/vi/", 0, "i3.ytimg.com/vi/".length()))
                    isThumbnailUrl = true;
                else if (url.regionMatches(true, idx, "i4.ytimg.com/vi/", 0, "i4.ytimg.com/vi/".length()))
                    isThumbnailUrl = true;
                else
                    isThumbnailUrl = false;
            }
        }

        return isThumbnailUrl;
    }

    public static String getYoutubeVideoId(String url) {
        String id = null;

        if (!TextUtils.isEmpty(url)) {
            try {
                int idx = url.indexOf("ytimg.com/vi/");
                if (idx >= 0) {
                    String sub = url.substring(idx + 13, url.length());
                    id = sub.substring(0, sub.indexOf("/"));
                    Logger.debug("youtube", "getVideoIdFromYouTubeLink id = " + id);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return id;
    }

    public static boolean openInGoogleMaps(Activity activity, String url) {
        Intent intent;
        try {
            // Parses the URL with intent-URI rules, so "intent:" URLs carry their own extras. A
            // parse error is logged and the method returns false.
            intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
        } catch (URISyntaxException ex) {
            Logger.error("Browser", "Bad URI " + url + ": " + ex.getMessage());
            return false;
        }

        // Restricts the intent to the maps package, then clears any explicit component and, on API
        // 15 and later, the selector taken from the URI. Resolution therefore depends only on the
        // package and the data.
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setPackage("com.google.android.apps.maps");
        intent.setComponent(null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
            intent.setSelector(null);

        try {
            // Request code -1 asks for no result. The method returns true whenever no
            // ActivityNotFoundException is thrown, whatever startActivityIfNeeded itself returns.
            activity.startActivityIfNeeded(intent, -1);
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Parses the URL the same way as openInGoogleMaps, limits it to packageName, and reports
     * whether a default browsable activity resolves. It starts nothing.
     */
    public static boolean canResolveUriForPackage(Context context, String url, String packageName) {
        Intent intent;
        try {
            intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
        } catch (URISyntaxException ex) {
            Logger.error("Browser", "Bad URI " + url + ": " + ex.getMessage());
            return false;
        }

        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setPackage(packageName);

        try {
            ResolveInfo info = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            return (info != null);
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
            return false;
        }
    }

    private static int findHostStart(String url) {
        int idx = -1;

        if (TextUtils.isEmpty(url)) {
            idx = -1;
        }
        else if (url.regionMatches(true, 0, "http", 0, 4)) {
            idx = url.indexOf("://");
            if (idx == -1)
                idx = -1;
            else
                idx += 3;
        }

        return idx;
    }

    public static boolean isPlayStoreInstalled(Context context) {
        // Builds the market details URI for this app's own package, restricted to the store
        // package. A non-null resolution means the store app is installed and can handle it.
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);
        intent.setPackage("com.android.vending");
        ResolveInfo resInfo = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);

        return resInfo != null;
    }

    public static void startWebSearch(Context context, String query) {
        if (!TextUtils.isEmpty(query)) {
            try {
                // The query is first rewritten by resolveSpecialUrl, so certain site addresses
                // become their mobile targets. It is then sent as ACTION_WEB_SEARCH explicitly to
                // BrowserActivity in this package. Any exception is swallowed.
                String resolvedUrl = BrowserUtils.resolveSpecialUrl(context, query);
                Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
                intent.putExtra(SearchManager.QUERY, resolvedUrl);
                intent.setClassName(context.getPackageName(), BrowserActivity.class.getName());
                context.startActivity(intent);
            }
            catch(Exception e) {
            }
        }
    }

    /**
     * The text is resolved through the given context, and the toast is shown through the
     * application context.
     */
    public static void showToast(Context context, int resId) {
        Context appContext = context.getApplicationContext();
        Toast.makeText(appContext, context.getString(resId), Toast.LENGTH_SHORT).show();
    }

    public static boolean ensureDirectoryExists(Context context, String dirName) {
        boolean isDirExists = false;

        // Returns false at once when external storage is not mounted. An existing directory gives
        // true; otherwise the result of mkdirs is returned, which is false if a plain file already
        // has that path.
        boolean isSdCardReady = isExternalStorageMounted(context);
        if (isSdCardReady) {
            File dir = new File(dirName);
            if (dir.exists() && dir.isDirectory()) {
                isDirExists = true;
            }
            else {
                isDirExists = dir.mkdirs();
            }
        }

        return isDirExists;
    }


    public static boolean isWifiConnected(Context context) {
        boolean connected = false;

        ConnectivityManager connMgr =  (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (null != connMgr) {
            try {
                // Scans every network reported by getAllNetworkInfo for a connected one whose type
                // name is exactly "WIFI", and stops at the first match. A null array or any
                // exception leaves the result false.
                NetworkInfo[] ni = connMgr.getAllNetworkInfo();
                if (null == ni)
                    return connected;
                for (int i = 0; i < ni.length; i++) {
                    if ( (null != ni[i])
                            && (null != ni[i].getTypeName())
                            && (ni[i].getTypeName().equals("WIFI"))
                            && (ni[i].isConnected()) ) {
                        connected = true;
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return connected;
    }

    public static void addHomeShortcut(Activity activity, String url, String title, Bitmap band, Bitmap ntfIcon) {
        Logger.debug("boat", "sendShortcutIntent url = " + url + " title = " + title);
        // Does nothing without both a URL and a title.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(title)) return;

        final Intent shortcut = new Intent();

        // The launched intent is explicit to BrowserActivity and carries the application_id extra,
        // so the shortcut always opens in this browser.
        Intent shortcutIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        shortcutIntent.setPackage(activity.getPackageName());
        shortcutIntent.setClassName(activity.getPackageName(), BrowserActivity.class.getName());
        shortcutIntent.putExtra("com.android.browser.application_id", "com.sollato.tablet.shortcut");
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);

        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);

        // Picks the icon in this order: band if given; otherwise the app icon resource when
        // ntfIcon is null; otherwise the app icon with ntfIcon drawn on it.
        if (band != null) {
            Bitmap dupeIcon = band.copy(Config.ARGB_8888, true);
            Canvas iconCanvas = new Canvas(dupeIcon);
            Path rpath = new Path();
            // INVERSE_WINDING fills everything outside the rounded rectangle, which is inset 1 px
            // with corner radius 8. Drawing that path in CLEAR mode erases the corners of the
            // mutable copy; the band bitmap itself is not changed.
            rpath.setFillType(FillType.INVERSE_WINDING);
            RectF r = new RectF(0, 0, band.getWidth(), band.getHeight());
            r.inset(1, 1);
            rpath.addRoundRect(r, 8, 8, Direction.CW);
            Paint cpaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            cpaint.setXfermode(new PorterDuffXfermode(Mode.CLEAR));
            iconCanvas.drawPath(rpath, cpaint);

            // Clear everything outside the rounded corners
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, dupeIcon);
        }
        else if (ntfIcon == null) {
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                    Intent.ShortcutIconResource.fromContext(activity, R.drawable.boat_icon));
        }
        else {
            Bitmap boatIcon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.boat_icon);
            Bitmap boatWithNtf = boatIcon.copy(Config.ARGB_8888, true);
            Canvas boatCanvas = new Canvas(boatWithNtf);
            
            Paint boatPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            boatPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            boatPaint.setColor(0xffffffff);
            // Places a 20 px white rounded square at the bottom-left of the app icon and scales
            // ntfIcon into it, inset by 2 px. For a 48 px icon the square is (0,28)-(20,48) and
            // ntfIcon fills (2,30)-(18,46).
            int ntf_size = 20;
            float ntf_top = (float) boatIcon.getHeight() - ntf_size;
            RectF ntf_ballon = new RectF(0, ntf_top , ntf_size, ntf_top+ntf_size);

            boatCanvas.drawRoundRect(ntf_ballon, 2f, 2f, boatPaint);

            ntf_ballon.inset(2f, 2f);
            boatCanvas.drawBitmap(ntfIcon, null, ntf_ballon, boatPaint);
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, boatWithNtf);
        }


        // Do not allow duplicate items
        shortcut.putExtra("duplicate", false);
        // Uses the legacy launcher install broadcast. addFloatingShareShortcut switches to a pin
        // request on SDK 26 and later, but this method always sends the broadcast.
        shortcut.setAction("com.android.launcher.action.INSTALL_SHORTCUT");

        activity.sendBroadcast(shortcut);
    }

    public static void sendFeedbackEmail(Context context) {
        // The mail intent is built and started only when hasEmailClient finds a real handler;
        // otherwise the method just logs.
        if (hasEmailClient(context)) {
            StringBuilder sb = new StringBuilder();
            sb.append("mailto:").append("feedback@mail.example");
            // The mailto subject is the feedback prefix string, then the version name, then
            // getDeviceInfo's comma-separated fields, with no separator between the version name
            // and the first comma.
            sb.append("?subject=").append(context.getString(R.string.feedback_prefix)).append(getVersionName(context));
            sb.append(getDeviceInfo(context));

            final Intent uriIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(sb.toString()));

            try {
                // A chooser is shown so the user picks the mail app. Failures to start it are
                // printed.
                context.startActivity(Intent.createChooser(uriIntent, context.getString(R.string.select_feedback_email_client)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else {
            Logger.info("feedback", "No email client is installed");
        }
    }

    public static boolean hasEmailClient(Context context) {
        // Resolves a view intent for a mailto URI built the same way as in sendFeedbackEmail, then
        // filters the result through isValidResolveInfo.
        StringBuilder sb = new StringBuilder();
        sb.append("mailto:").append("feedback@mail.example");
        final Intent uriIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(sb.toString()));
        ResolveInfo resInfo = context.getPackageManager().resolveActivity(uriIntent, PackageManager.MATCH_DEFAULT_ONLY);
        return BrowserUtils.isValidResolveInfo(resInfo);
    }

    private static boolean isValidResolveInfo(ResolveInfo resInfo) {
        if (resInfo == null)
            return false;

        // A match with negative priority whose activity class is the platform fallback counts as
        // no handler. Any other non-null match counts as real.
        if ( (resInfo.priority < 0)
                && (resInfo.activityInfo != null)
                && (resInfo.activityInfo.name != null)
                && resInfo.activityInfo.name.equals("com.android.fallback.Fallback")) {
            return false;
        }
        else {
            return true;
        }
    }

    /**
     * Produces "bd_<width>_<height>_<model>_<version>" URL-encoded as UTF-8; URLEncoder turns
     * spaces into "+". An 800x1280 screen with model "My Tab" gives "bd_800_1280_My+Tab_" followed
     * by the version name. If encoding fails, the result is "".
     */
    public static String buildUserAgentSuffix(Context context) {
        String encodedAgent = null;
        StringBuilder sb = new StringBuilder();

        String width = String.valueOf(context.getResources().getDisplayMetrics().widthPixels);
        String height = String.valueOf(context.getResources().getDisplayMetrics().heightPixels);
        String model = Build.MODEL;
        String version = "";
        // The version stays "" if the package lookup fails, so the suffix then ends with "_".
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }

        sb.append("bd").append("_");
        sb.append(width).append("_");
        sb.append(height).append("_");
        sb.append(model).append("_");
        sb.append(version);

        try {
            encodedAgent = URLEncoder.encode(sb.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return encodedAgent == null ? "" : encodedAgent;
    }

    // resolve url to open specialized client
    public static String resolveSpecialUrl(Context context, String url) {
        // resolveBaiduUrl is tried first; resolveVanclUrl is tried only when it returns null, and
        // the original URL is used when both do.
        String resolveUrl = resolveBaiduUrl(context, url);
        if (null == resolveUrl)
            resolveUrl = resolveVanclUrl(context, url);

        return resolveUrl == null ? url : resolveUrl;
    }

    public static boolean isOfflineUrl(String url) {
        if (TextUtils.isEmpty(url)) return false;

        return url.startsWith("boat://offline/id=");
    }

    private static String baiduMobileUrl = "http://m.baidu.com/";
    private static String baiduMobileHost = "m.baidu.com";
    private static String baiduMobileBaseUrl = "http://m.baidu.com";
    private static String baiduDomain = "baidu.com";
    private static String baiduBaseUrl = "http://baidu.com";
    private static String baiduWwwHost = "www.baidu.com";
    private static String baiduWwwUrl = "http://www.baidu.com";
    public static String resolveBaiduUrl(Context context, String url) {
        String resolveUrl = null;

        if (!TextUtils.isEmpty(url)) {
            if (Patterns.WEB_URL.matcher(url).matches()) {
                // Removes one trailing slash so "baidu.com/" compares equal to baiduDomain;
                // "baidu.com//" keeps a slash and does not match.
                if (url.lastIndexOf("/") == url.length()-1)
                    url = url.substring(0, url.length()-1);

                if (baiduMobileHost.equals(url)
                   || baiduMobileBaseUrl.equals(url)
                   || baiduDomain.equals(url)
                   || baiduBaseUrl.equals(url)) {
                    resolveUrl = buildBaiduUrl(context);
                }
                else if (BrowserSettings.getInstance().getUserAgent() != 0) {
                    // the www host is only redirected with user agent 0
                    resolveUrl = null;
                }
                else if (baiduWwwHost.equals(url)
                   || baiduWwwUrl.equals(url)) {
                    resolveUrl = buildBaiduUrl(context);
                }
            }
        }

        return resolveUrl;
    }

    /**
     * The suffix is recomputed on every call, so it reflects the current display size and
     * installed version.
     */
    private static String buildBaiduUrl (Context context) {
        StringBuilder sb = new StringBuilder();
        sb.append(baiduMobileUrl);
        sb.append("?").append("from=1584a&ua=");
        sb.append(buildUserAgentSuffix(context));

        return sb.toString();
    }

    /**
     * Exact strings compared by resolveVanclUrl; any match maps to the single fixed vanclHomeUrl.
     */
    private static String vanclMobileHost = "m.vancl.com";
    private static String vanclMobileUrl = "http://m.vancl.com";
    private static String vanclDomain = "vancl.com";
    private static String vanclBaseUrl = "http://vancl.com";
    private static String vanclWwwHost = "www.vancl.com";
    private static String vanclWwwUrl = "http://www.vancl.com";
    private static String vanclHomeUrl = "http://m.vancl.com/m/index/.mvc?Source=yzllq";
    /**
     * Same structure as resolveBaiduUrl: a WEB_URL check, one trailing slash removed, the mobile,
     * bare and base forms always rewritten, and the www forms rewritten only under user agent 0.
     * It returns the fixed home URL rather than a built one.
     */
    public static String resolveVanclUrl(Context context, String url) {
        String resolveUrl = null;

        if (!TextUtils.isEmpty(url)) {
            if (Patterns.WEB_URL.matcher(url).matches()) {
                if (url.lastIndexOf("/") == url.length()-1)
                    url = url.substring(0, url.length()-1);

                if (vanclMobileHost.equals(url)
                   || vanclMobileUrl.equals(url)
                   || vanclDomain.equals(url)
                   || vanclBaseUrl.equals(url)) {
                    resolveUrl = vanclHomeUrl;
                }
                else if (BrowserSettings.getInstance().getUserAgent() != 0) {
                    // the www host is only redirected with user agent 0
                    resolveUrl = null;
                }
                else if (BrowserUtils.vanclWwwHost.equals(url)
                   || vanclWwwUrl.equals(url)) {
                    resolveUrl = vanclHomeUrl;
                }
            }
        }

        return resolveUrl;
    }

    /**
     * Gives the language alone, or the language and country joined by "-", for example "en" or
     * "en-US".
     */
    public static String getLocaleString(Context context) {
        Locale l = context.getResources().getConfiguration().locale;
        StringBuilder result = new StringBuilder(l.getLanguage());
        if (!TextUtils.isEmpty(l.getCountry())) {
            result.append('-');
            result.append(l.getCountry());
        }

        return result.toString();
    }

    /**
     * Cache filled by getDayModeScript. If the asset read fails, the cache stays null and the read
     * is retried on the next call.
     */
    public static String dayModeScript = null;
    public static String getDayModeScript(Context context) {
        if (dayModeScript == null) {
            dayModeScript = BrowserUtils.readAssetText(context, "js_css/day_mode.js");
        }

        return dayModeScript;
    }

    /**
     * Chooses the dedicated night script only for the single mobile host that isTwitterUrl
     * accepts; every other URL gets the default script.
     */
    public static String getNightModeScript(Context context, String url) {
        return (isTwitterUrl(url))? getNightModeTwitterScript(context) : getNightModeDefaultScript(context);
    }

    private static boolean isTwitterUrl(String url) {
        boolean isTwitter = false;
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            if (uri != null) {
                String scheme = uri.getScheme();
                String host = uri.getHost();
                // Requires an http or https scheme and an exact, case-sensitive host match;
                // subdomains and other hosts fall through to false.
                isTwitter = (!TextUtils.isEmpty(scheme) && (scheme.equals("http") || scheme.equals("https"))
                        && !TextUtils.isEmpty(host) && host.equals("mobile.twitter.com"));
            }
        }

        return isTwitter;
    }

    /**
     * Lazy cache with the same retry-on-null behavior as dayModeScript.
     */
    public static String nightModeDefaultScript = null;
    public static String getNightModeDefaultScript(Context context) {
        if (nightModeDefaultScript == null) {
            nightModeDefaultScript = BrowserUtils.readAssetText(context, "js_css/night_mode_default.js");
        }

        return nightModeDefaultScript;
    }

    /**
     * Lazy cache for the host-specific night script, with the same retry-on-null behavior as
     * dayModeScript.
     */
    public static String nightModeTwitterScript = null;
    public static String getNightModeTwitterScript(Context context) {
        if (nightModeTwitterScript == null) {
            nightModeTwitterScript = BrowserUtils.readAssetText(context, "js_css/night_mode_twitter.js");
        }

        return nightModeTwitterScript;
    }

    /**
     * Reads Secure.ANDROID_ID and passes it to Logger.debug before returning it.
     */
    public static String getAndroidId(Context context) {
        String androidId = Secure.getString(context.getContentResolver(), Secure.ANDROID_ID);
        Logger.debug("utils", "device androidId = " + androidId);

        return androidId;
    }

    public static String getMacAddress(Context context) {
        // Reads the MAC address from the current WiFi connection info and passes it to
        // Logger.debug.
        String macAddr = ((WifiManager)context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
        Logger.debug("utils", "device mac address = " + macAddr);

        return macAddr;
    }

    public static String getDeviceId(Context context) {
        // Reads the telephony device id and passes it to Logger.debug.
        String deviceId =((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        Logger.debug("utils", "deviceId = " + deviceId);

        return deviceId;
    }

    /**
     * The help screen offers an update when the Play Store can show the browser's page.
     */
    public static boolean isUpdateAvailable(Context context) {
        return isPlayStoreInstalled(context);
    }

    /**
     * Opens the browser's page in the Play Store, where a newer version can be installed.
     */
    public static void startUpdate(Context context) {
        openUrlPreferringPlayStore(context, "market://details?id=" + context.getPackageName());
    }

    /**
     * Calls openUrl with the store restriction turned on.
     */
    public static boolean openUrlPreferringPlayStore(Context context, String url) {
        return openUrl(context, url, true);
    }

    public static boolean openUrl(Context context, String url, boolean preferPlayStore) {
        boolean success = true;

        Uri uri = Uri.parse(url);
        // With preferPlayStore the view intent is limited to the store package. Otherwise any
        // handler may open it.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);
        if (preferPlayStore)
            intent.setPackage("com.android.vending");
        try {
            // If no activity handles the intent, for example when the store app is missing, a long
            // toast is shown and the method returns false.
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context.getApplicationContext(), R.string.open_url_failed_hint, Toast.LENGTH_LONG).show();
            e.printStackTrace();
            success = false;
        }

        return success;
    }

    public static boolean isValidFileName(String fileName) {
        boolean isValid = false;

        if (!TextUtils.isEmpty(fileName)) {
            // Replacing every forbidden character with "_" leaves the name unchanged only if it
            // contained none of them. "a:b" becomes "a_b", which differs, so it is invalid. The
            // names "." and ".." are also rejected, and empty or null names are invalid.
            isValid = fileName.equals(fileName.replaceAll("[:*?\"'<>|]", "_"));
            isValid = isValid && !fileName.equals(".");
            isValid = isValid && !fileName.equals("..");
        }

        return isValid;
    }

    public static boolean isDifferentExtension(String fileName1, String fileName2) {
        boolean isDifferentExt = true;

        // The result depends on which names have extensions. ("a.PDF", "b.pdf") gives false
        // because the comparison ignores case; ("a.pdf", "b") gives true; ("a", "b.pdf") gives
        // false, since a first name without an extension always counts as not different.
        String ext1 = BrowserUtils.getFileExtension(fileName1);
        String ext2 = BrowserUtils.getFileExtension(fileName2);
        if (!TextUtils.isEmpty(ext1)) {
            if (!TextUtils.isEmpty(ext2) && ext1.equalsIgnoreCase(ext2))
                isDifferentExt = false;
            else
                isDifferentExt = true;
        }
        else {
            isDifferentExt = false;
        }

        return isDifferentExt;
    }

    /**
     * Deletes the children before their directory, because File.delete fails on a non-empty
     * directory. A null listFiles result is skipped, and failed deletions are ignored.
     */
    public static void deleteRecursively(File f) {
        if (f != null && f.exists()) {
            if (f.isFile()) {
                f.delete();
            }
            else if (f.isDirectory()) {
                File[] files = f.listFiles();
                for (int i = 0; files != null && i < files.length; i++) {
                    deleteRecursively(files[i]);
                }
                f.delete();
            }
        }
    }

    public static boolean isTaskRunning(AsyncTask<?, ?, ?> task) {
        boolean isRunning = false;
        // True for PENDING and RUNNING and false for FINISHED or a null task.
        if (task != null && AsyncTask.Status.FINISHED != task.getStatus()) {
            isRunning = true;
        }

        return isRunning;
    }

    public static String getHomeUrl() {
        // Picks between two fixed home URLs; the first applies from API 19 (KITKAT) on.
        return BrowserUtils.isSdkAtLeast19()?"boat://home":"browser:incognito";
    }

    public static boolean isHtcIcsDevice() {
        // All three build strings must be non-empty and match fixed values: the manufacturer
        // exactly, the fingerprint by substring, and the release exactly.
        return !TextUtils.isEmpty(Build.MANUFACTURER) && Build.MANUFACTURER.equals("HTC")
                && !TextUtils.isEmpty(Build.FINGERPRINT) && Build.FINGERPRINT.contains("htc_")
                && !TextUtils.isEmpty(Build.VERSION.RELEASE) && Build.VERSION.RELEASE.equals("4.0.3");
    }

    public static void addFloatingShareShortcut(Context context) {
        // The launched intent is explicit to FloatingShareActivity and carries NEW_TASK, because
        // it starts from the launcher outside any task of this app.
        Intent shortcutIntent = new Intent(context.getApplicationContext(), FloatingShareActivity.class);
        shortcutIntent.setAction(Intent.ACTION_VIEW);
        shortcutIntent.addCategory(Intent.CATEGORY_DEFAULT);
        shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // From SDK 26 on launchers ignore the install broadcast; the pin request replaces it.
        if (Build.VERSION.SDK_INT >= 26) {
            // The pin request uses the fixed shortcut id "floating_share" and passes no callback,
            // so the method learns nothing about whether the user accepted.
            context.getSystemService(android.content.pm.ShortcutManager.class).requestPinShortcut(
                    new android.content.pm.ShortcutInfo.Builder(context, "floating_share")
                            .setShortLabel(context.getString(R.string.floating_share_activity_name))
                            .setIcon(android.graphics.drawable.Icon.createWithResource(context, R.drawable.floating_share_icon))
                            .setIntent(shortcutIntent).build(), null);
            return;
        }

        // Legacy path for SDK below 26: the same label, icon resource and target are sent through
        // the launcher install broadcast with duplicates disallowed.
        final Intent intent = new Intent();
        intent.putExtra("duplicate", false);
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.floating_share_activity_name));
        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(context, R.drawable.floating_share_icon));
        intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");

        context.sendBroadcast(intent);
    }

    public static void reportSearchEngineStats(Context context) {
        SearchEngine engine = BrowserSettings.getInstance().getSearchEngine(context);

        // Three keys are sent: the engine id, pro or free based on ownership of
        // Browser.premiumProduct, and whether the engine setting is still unset.
        HashMap<String,String> kval = new HashMap<String, String>();
        kval.put("engine_name", engine.getId());
        kval.put("pro_or_free", Browser.isProductOwned(Browser.premiumProduct)?"pro":"free");
        kval.put("default_or_not", BrowserSettings.getInstance().isSearchEngineUnset(context) ? "default" : "not");

        StatsReporter.report(context, "search_engine", kval);

        // "ask" is additionally reported as its own event
        if (!TextUtils.isEmpty(engine.getId()) && engine.getId().equals("ask"))
            StatsReporter.report(context, "ask", kval);
    }

    public static boolean isFacebookInstalled(Context context) {
        return isPackageInstalled(context, "com.facebook.katana");
    }

    /**
     * Empty or null names give false without a lookup. getApplicationInfo throws
     * NameNotFoundException for an absent package, which also leaves the result false.
     */
    private static boolean isPackageInstalled(Context context, String packageName) {
        boolean available = false;
        if (TextUtils.isEmpty(packageName)) {
            return available;
        }

        PackageManager pm = context.getPackageManager();
        try {
            final ApplicationInfo ai2 = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);

            if (!TextUtils.isEmpty(ai2.packageName)
                    && ai2.packageName.equals(packageName)) {
                available = true;
            }
        } catch (NameNotFoundException e) {
        }

        return available;
    }
}
