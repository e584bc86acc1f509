/*
 * Mirrors the system-wide list of allowed geolocation origins into the WebView's
 * GeolocationPermissions store. register installs a content observer on that setting and runs a
 * first sync, and every later change triggers refreshAsync, which runs syncPermissions on a new
 * thread. syncPermissions compares the setting with the copy saved in shared preferences at the
 * last sync and stores the new copy. It then allows the origins that appeared and clears the ones
 * that disappeared.
 */
package com.sollato.tablet.browser;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.webkit.GeolocationPermissions;

import java.util.HashSet;
import java.util.Set;

public class GeolocationPermissionManager {
    private final Context context;
    private final GeolocationObserver observer;

    public GeolocationPermissionManager(Context context) {
        this.context = context;
        this.observer = new GeolocationObserver(this);
    }

    public void register() {
        Uri uri = Settings.Secure.getUriFor(
                Settings.Secure.ALLOWED_GEOLOCATION_ORIGINS);
        try {
            context.getContentResolver().registerContentObserver(uri, false, observer);
        } catch (Exception e) {
            e.printStackTrace();
        }
        refreshAsync();
    }

    public void unregister() {
        context.getContentResolver().unregisterContentObserver(observer);
    }

    void refreshAsync() {
        new GeolocationSyncThread(this).start();
    }

    /**
     * Nothing is done when the setting string is unchanged. Example: saved "a b" and current "b c"
     * give removed {a} and added {c}, and b is left alone.
     */
    final void syncPermissions() {
        String allowed = readAllowedOrigins();

        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(context);
        String oldAllowed =
                sharedPreferences.getString("last_read_allow_geolocation_origins", "");

        if (!TextUtils.equals(oldAllowed, allowed)) {
            // The new copy is saved before the diff is applied, using a blocking commit that runs
            // on this background thread.
            sharedPreferences.edit()
                    .putString("last_read_allow_geolocation_origins", allowed)
                    .commit();

            HashSet<String> newAllowedSet = parseOrigins(allowed);
            HashSet<String> oldAllowedSet = parseOrigins(oldAllowed);

            Set<String> removedOrigins = subtractSets(oldAllowedSet, newAllowedSet);
            Set<String> addedOrigins = subtractSets(newAllowedSet, oldAllowedSet);

            clearStaleOrigins(removedOrigins);
            allowOrigins(addedOrigins);
        }
    }

    /**
     * Splits on runs of whitespace and drops empty tokens, so an empty string or leading spaces
     * yield no empty origins.
     */
    private static HashSet<String> parseOrigins(String allowedOrigins) {
        HashSet<String> set = new HashSet<String>();
        if (!TextUtils.isEmpty(allowedOrigins)) {
            String[] origins = allowedOrigins.split("\\s+");
            for (String o : origins) {
                if (!TextUtils.isEmpty(o)) {
                    set.add(o);
                }
            }
        }
        return set;
    }

    /**
     * Returns the elements of x that are not in y as a new set; neither input is changed.
     */
    private <A> Set<A> subtractSets(Set<A> x, Set<A> y) {
        HashSet<A> results = new HashSet<A>(x.size());
        for (A value : x) {
            if (!y.contains(value)) {
                results.add(value);
            }
        }
        return results;
    }

    private String readAllowedOrigins() {
        String allowed = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ALLOWED_GEOLOCATION_ORIGINS);
        // An absent setting is treated as an empty list.
        return allowed == null ? "" : allowed;
    }

    private void allowOrigins(Set<String> origins) {
        for (String origin : origins) {
            GeolocationPermissions.getInstance().allow(origin);
        }
    }

    /**
     * Removal is checked origin by origin: the callback clears an origin only if the WebView
     * reports it as currently allowed.
     */
    private void clearStaleOrigins(Set<String> origins) {
        for (String origin : origins) {
            GeolocationPermissions.getInstance().getAllowed(origin,
                    new GeolocationClearCallback(this, origin));
        }
    }
}
