package com.sollato.tablet.search;

import android.app.SearchManager;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.sollato.tablet.util.BrowserUtils;
import com.sollato.tablet.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The search engine in use: its identity comes from a SearchEngineInfo, and its suggestions are
 * fetched from the engine's suggestion URL, which answers in the OpenSearch suggestion format
 * ["query", ["suggestion", ...], ...] in UTF-8. getSuggestions does network I/O, so it must be
 * called off the UI thread.
 */
public class SearchEngine {
    private static final String TAG = "SearchEngine";
    private static final int TIMEOUT_MS = 5000;
    private static final String[] COLUMNS = {
        BaseColumns._ID, SearchManager.SUGGEST_COLUMN_TEXT_1
    };

    private final SearchEngineInfo info;

    public SearchEngine(SearchEngineInfo info) {
        this.info = info;
    }

    public String getId() {
        return info.getId();
    }

    public String getTitle() {
        return info.getTitle();
    }

    /** The engine's results page for the query. */
    public String getSearchUrl(String query) {
        return info.getSearchUrl(query);
    }

    public boolean supportsSuggestions() {
        return info.supportsSuggestions();
    }

    /**
     * The engines only suggest for typed text, so an empty query never goes to the network.
     */
    public boolean hasEmptyQuerySuggestions() {
        return false;
    }

    /**
     * One row per suggestion, in the engine's order, with the columns _id and suggest_text_1.
     * Returns null when the engine has no suggestions for the query, or the request or its answer
     * fails.
     */
    public Cursor getSuggestions(Context context, String query) {
        if (TextUtils.isEmpty(query) || !supportsSuggestions()) {
            return null;
        }
        String body = fetch(info.getSuggestUrl(query));
        if (body == null) {
            return null;
        }
        try {
            JSONArray suggestions = new JSONArray(body).getJSONArray(1);
            MatrixCursor cursor = new MatrixCursor(COLUMNS, suggestions.length());
            for (int i = 0; i < suggestions.length(); i++) {
                cursor.addRow(new Object[] { i, suggestions.getString(i) });
            }
            return cursor;
        } catch (JSONException e) {
            Logger.w(TAG, "bad suggestion answer: " + e);
            return null;
        }
    }

    /**
     * The answer's text, or null unless the server answers HTTP 200.
     */
    private static String fetch(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            return BrowserUtils.readStreamToString(conn.getInputStream());
        } catch (IOException e) {
            Logger.w(TAG, "suggestion request failed: " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
