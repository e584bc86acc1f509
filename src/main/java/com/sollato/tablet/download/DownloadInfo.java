package com.sollato.tablet.download;

/**
 * One row of the download provider as the notifier reads it. status holds the codes
 * DownloadContract describes (100-199 running, 200 and up finished); visibility 1 shows the
 * download once finished, 2 never shows it.
 */
public class DownloadInfo {
    public long id;
    /**
     * Downloads with the same key share one progress notification.
     */
    public String key;
    public String title;
    public String fileName;
    public int status;
    public int visibility;
    public int destination;
    public long currentBytes;
    public long totalBytes;
    public long lastModified;
}
