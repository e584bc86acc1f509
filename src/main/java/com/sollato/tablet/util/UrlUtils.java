package com.sollato.tablet.util;

import android.text.TextUtils;
import android.util.Patterns;
import android.webkit.URLUtil;

/**
 * URL checks for the address bar, tabs and suggestions. Normalising a typed URL is
 * BrowserUtils.normalizeUrl; shortening one for display is BrowserUtils.stripHttpPrefix.
 */
public class UrlUtils {

    private UrlUtils() {
    }

    /**
     * Never returns null, so callers can trim the result at once. The internal "browser:" pages
     * come back empty, so they are neither shown, reloaded nor taken as a search.
     */
    public static String filterInput(String url) {
        if (url == null || url.startsWith("browser:")) {
            return "";
        }
        return url;
    }

    /**
     * A web address with or without its scheme, such as "example.com/a" or "https://example.com".
     * Other schemes, market: or javascript: for example, are not valid here.
     */
    public static boolean isValidUrl(String url) {
        return !TextUtils.isEmpty(url) && Patterns.WEB_URL.matcher(url.trim()).matches();
    }

    /**
     * True when the text is neither a web address nor a URL with a scheme the platform opens
     * (file:, content:, about:, javascript:...), so it should go to the search engine.
     */
    public static boolean isSearchTerm(String text) {
        return !TextUtils.isEmpty(text) && !isValidUrl(text) && !URLUtil.isValidUrl(text.trim());
    }

    /**
     * Turns a query into a URL, adding "http://", "www." and ".com" where they are missing;
     * "weather" becomes "http://www.weather.com/".
     */
    public static String guessUrl(String query) {
        return URLUtil.guessUrl(query == null ? "" : query.trim());
    }

    /**
     * A file: URL on the device. Asset URLs (file:///android_asset/) do not count.
     */
    public static boolean isLocalFile(String url) {
        return URLUtil.isFileUrl(url);
    }
}
