package com.sollato.tablet;

/**
 * A download the web view asked for, as its DownloadListener reported it, on its way to the
 * download manager.
 */
public class DownloadInfo {
    public String url;
    public String userAgent;
    public String contentDisposition;
    public String mimeType;
    public long contentLength;
}
