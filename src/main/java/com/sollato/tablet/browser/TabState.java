/*
 * Holds the saved-session record for one tab: ids, position, type, load status, title, URL and
 * thumbnail bytes. sessionId starts at BrowserDb.noId, and until it is set, both shouldSave and
 * canRestore return false.
 */
package com.sollato.tablet.browser;

import android.content.Context;

public class TabState {
    private long sessionId;
    private long timestamp;
    private int snapshotId;
    private int position;
    private int type;
    private int loadStatus;
    private int compressQuality = 102;
    private String title;
    private String url;
    private byte[] thumbnail;
    private boolean saved = false;
    private Context context;

    public TabState(Context context){
        this.context = context;
        sessionId = BrowserDb.noId;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    /**
     * True once the snapshot id reaches the speed-dial limit BrowserDb reports for this context;
     * with a limit of 9, for example, ids 9 and above count as full.
     */
    public boolean isFull() {
        return snapshotId >= BrowserDb.getSpeedialLimit(context);
    }

    public int getSnapshotId() {
        return snapshotId;
    }

    public void setSnapshotId(int snapshotId) {
        this.snapshotId = snapshotId;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Saving needs a session id and then either ownership of any of the three listed products or a
     * type of 0 or 3. A type 2 tab, for example, is saved only when one of those products is
     * owned.
     */
    public boolean shouldSave() {
        if (sessionId == BrowserDb.noId) return false;
        return Browser.isProductOwned(Browser.premiumProduct) || Browser.isProductOwned(Browser.folderProduct) ||
               Browser.isProductOwned(Browser.removeAdsProduct) ||
                type == 0 || type == 3;
    }

    /**
     * Restoring needs a session id and a type of 0 or 2, whatever has been purchased; a type 3 tab
     * can be saved but not restored.
     */
    public boolean canRestore() {
        if (sessionId == BrowserDb.noId) return false;
        return type == 0 || type == 2;
    }

    public long getSessionId() {
        return sessionId;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getCompressQuality() {
        return compressQuality;
    }

    public void setCompressQuality(int compressQuality) {
        this.compressQuality = compressQuality;
    }

    public byte[] getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(byte[] thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setLoadStatus(int status) {
        this.loadStatus = status;
    }

    /**
     * Only load status 1 counts as loaded; the default of 0 does not.
     */
    public boolean isLoaded() {
        return this.loadStatus == 1;
    }
}
