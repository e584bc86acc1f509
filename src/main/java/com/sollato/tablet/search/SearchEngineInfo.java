package com.sollato.tablet.search;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.sollato.tablet.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * One search engine as the resources describe it. The engine's name (its id, "google" for example)
 * names a string array of three items: the title shown to the user, the search URL and the
 * suggestion URL (empty when the engine has none). Both URLs hold "{searchTerms}" where the query
 * goes. The icon is the drawable named name + "_sel_icon", or default_sel_icon.
 */
public class SearchEngineInfo {
    private static final String QUERY_PLACEHOLDER = "{searchTerms}";

    private final String id;
    private final String title;
    private final String searchUrl;
    private final String suggestUrl;
    private final int icon;

    /**
     * @throws IllegalArgumentException if no string array has the given name
     */
    public SearchEngineInfo(Context context, String name) {
        Resources res = context.getResources();
        String pkg = context.getPackageName();
        int arrayId = TextUtils.isEmpty(name) ? 0 : res.getIdentifier(name, "array", pkg);
        if (arrayId == 0) {
            throw new IllegalArgumentException("unknown search engine: " + name);
        }
        String[] data = res.getStringArray(arrayId);
        id = name;
        title = data[0];
        searchUrl = data[1];
        suggestUrl = data.length > 2 ? data[2] : null;

        int iconId = res.getIdentifier(name + "_sel_icon", "drawable", pkg);
        icon = iconId == 0 ? R.drawable.default_sel_icon : iconId;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /**
     * A drawable resource id.
     */
    public int getIcon() {
        return icon;
    }

    public String getSearchUrl(String query) {
        return fillIn(searchUrl, query);
    }

    boolean supportsSuggestions() {
        return !TextUtils.isEmpty(suggestUrl);
    }

    /**
     * Null when the engine has no suggestion URL.
     */
    String getSuggestUrl(String query) {
        return supportsSuggestions() ? fillIn(suggestUrl, query) : null;
    }

    private static String fillIn(String template, String query) {
        String encoded;
        try {
            encoded = URLEncoder.encode(query == null ? "" : query, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported.
            throw new AssertionError(e);
        }
        return template.replace(QUERY_PLACEHOLDER, encoded);
    }
}
