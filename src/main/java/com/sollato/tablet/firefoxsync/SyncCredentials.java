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
    /**
     * The account name as the server knows it (see SyncCrypto.encodeAccountName).
     */
    public String userName;
    /**
     * Storage node of the account, ending in "/"; found by ClusterUrlStep.
     */
    public String clusterUrl;
}
