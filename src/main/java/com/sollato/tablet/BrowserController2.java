package com.sollato.tablet;

import android.app.Activity;

/**
 * What the browser's parts ask of the main controller. MainController implements it; its other
 * commands join it as their callers come into the build.
 */
public interface BrowserController2 {

    Activity getActivity();

    void showBookmarks(boolean fromHome);

    void showHistory();

    void showPanel(int panel);
}
