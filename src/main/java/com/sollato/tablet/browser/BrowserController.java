package com.sollato.tablet.browser;

import android.app.Activity;

import com.sollato.tablet.BrowserController2;

/**
 * The tab manager of the browser screen, owned by the main controller. Its tab operations join it
 * with the main screen.
 */
public class BrowserController {
    private final BrowserController2 owner;

    public BrowserController(BrowserController2 owner) {
        this.owner = owner;
    }

    public Activity getActivity() {
        return owner.getActivity();
    }
}
