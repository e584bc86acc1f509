package com.sollato.tablet.search;

import android.content.Context;

/**
 * Looks search engines up by name. The names the user can choose from are listed in
 * R.array.history; R.string.default_search_engine_name is the one used until the user picks.
 */
public class SearchEngineManager {

    private SearchEngineManager() {
    }

    /**
     * Null when the resources describe no engine of that name.
     */
    public static SearchEngineInfo getEngineInfo(Context context, String name) {
        try {
            return new SearchEngineInfo(context, name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Null when the resources describe no engine of that name.
     */
    public static SearchEngine getEngine(Context context, String name) {
        SearchEngineInfo info = getEngineInfo(context, name);
        return info == null ? null : new SearchEngine(info);
    }
}
