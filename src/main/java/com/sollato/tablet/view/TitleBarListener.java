/*
 * Callbacks for URL changes, tracking events and hiding of the title bar.
 */
package com.sollato.tablet.view;

interface TitleBarListener {
    public void onUrlChanged(String url);
    public void onTrackEvent(String category, String action, String label);
    public void onHide();
}
