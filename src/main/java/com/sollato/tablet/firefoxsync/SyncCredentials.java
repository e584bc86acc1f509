package com.sollato.tablet.firefoxsync;

/**
 * Plain holder for the values a sync login needs. Nothing here is validated.
 */
public class SyncCredentials {
    public String serverUrl;
    public String deviceName;
    public String deviceId;
    public String account;
    public String password;
    public String syncKey;
}
