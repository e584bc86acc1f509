/*
 * One extra query parameter: its name and which device identifier supplies its value.
 */
package com.sollato.tablet.ads;

public class ExtraParam {
    public String name;
    public String type;

    public static String ANDROID_ID = "ANDROIDID";
    public static String WIFI_MAC = "WIFIMAC";
    public static String IMEI = "IMEI";
    
}
