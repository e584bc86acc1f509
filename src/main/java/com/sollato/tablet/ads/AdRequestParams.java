/*
 * Config URL query values, plus the HTTP client's user agent.
 */
package com.sollato.tablet.ads;

public class AdRequestParams {
    public String version;
    public String pro;
    public String userAgent;
    public String apiLevel;
    public String locale;
}
