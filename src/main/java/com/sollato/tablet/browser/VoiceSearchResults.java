package com.sollato.tablet.browser;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * The results a voice search app sent to a tab, one entry per recognised phrase in each list, and
 * the one the tab is showing.
 */
class VoiceSearchResults {
    /**
     * Intent extra set by the voice search app when it wants to hear which result was chosen.
     */
    static final String EXTRA_LOG_EVENT = "android.speech.extras.SOURCE_IS_GOOGLE";

    final ArrayList<String> results;
    final ArrayList<String> urls;
    /**
     * Null, or one HTML page per result; an "inline:" entry is shown in place of its URL.
     */
    final ArrayList<String> htmlContents;
    /**
     * Null, one base URL per HTML page, or a single one shared by all.
     */
    final ArrayList<String> htmlBaseUrls;
    /**
     * Null, one header bundle per result, or a single one shared by all.
     */
    ArrayList<Bundle> httpHeaders;
    boolean logEvent;
    Intent resultIntent;
    /**
     * The chosen result's text and the URL loaded for it.
     */
    String query;
    String url;

    VoiceSearchResults(ArrayList<String> results, ArrayList<String> urls,
            ArrayList<String> htmlContents, ArrayList<String> htmlBaseUrls) {
        this.results = results;
        this.urls = urls;
        this.htmlContents = htmlContents;
        this.htmlBaseUrls = htmlBaseUrls;
    }
}
