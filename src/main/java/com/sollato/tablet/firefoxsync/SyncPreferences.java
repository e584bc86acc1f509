/*
 * Keeps sync settings and state in a single SharedPreferences file: account data for the two
 * account formats, server base URLs, bookmark sync times and ids, and the last sync request time.
 * init must run before getInstance, which returns null until then. Every getter rereads the file,
 * and every setter writes one key with commit, which blocks until the write finishes and ignores
 * its result. The "version" key selects which account keys isAccountMissing checks.
 */
package com.sollato.tablet.firefoxsync;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;
import android.text.TextUtils;

public class SyncPreferences {

    /**
     * Set by the first init call; later init calls, even with another context, leave it unchanged.
     */
    private static SyncPreferences instance;

    private Context context;

    public static void init(Context context) {
        if (instance == null) {
            instance = new SyncPreferences(context);
        }
    }

    public static SyncPreferences getInstance() {
        return instance;
    }

    /**
     * Stores only the application context, so keeping this object for the app's lifetime holds no
     * activity.
     */
    public SyncPreferences(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * On API 11 and later MODE_MULTI_PROCESS makes each call reload the file when another process
     * has written it.
     */
    private SharedPreferences getPrefs() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return context.getSharedPreferences("firefoxsync.preferences",
                    Context.MODE_MULTI_PROCESS);
        } else {
            return context.getSharedPreferences("firefoxsync.preferences",
                    Context.MODE_PRIVATE);
        }
    }

    /**
     * Also removes the version and account state, so afterwards getVersion returns 1, getAuthUrl
     * returns its default and isAccountMissing returns true.
     */
    public void clearAll() {
        getPrefs().edit().clear().commit();
    }
    
    /**
     * Defaults to true until it is turned off.
     */
    public boolean isAutoSync() {
        return getPrefs().getBoolean("auto.sync", true);
    }

    public void setAutoSync(boolean autoSync) {
        Editor editor = getPrefs().edit();
        editor.putBoolean("auto.sync", autoSync);
        editor.commit();
    }
 
    /**
     * Stays 0 until the first sync task stores its request time.
     */
    public long getLastSyncRequest() {
        return getPrefs().getLong("lastsync.request", 0);
    }

    public void setLastSyncRequest(Context context, long timestamp) {
        Editor editor = getPrefs().edit();
        editor.putLong("lastsync.request", timestamp);
        editor.commit();
    }
    
    /**
     * Base URL ending in "/" of the sync server: the legacy account service of mode 1 and, under
     * v1/ and token/, the account and token servers of mode 2. Sign-in reads it and stores what it
     * used; until then, and after clearAll, the public service is the default.
     */
    public String getAuthUrl() {
        return getPrefs().getString("account.authurl", "https://auth.services.mozilla.com/");
    }

    public void setAuthUrl(String authUrl) {
        Editor editor = getPrefs().edit();
        editor.putString("account.authurl", authUrl);
        editor.commit();
    }

    /**
     * Base URL ending in "/" of the pairing service that relays the desktop's messages.
     */
    public String getSetupUrl() {
        return getPrefs().getString("setup.url", "https://setup.services.mozilla.com/");
    }

    public String getAccountName() {
        return getPrefs().getString("account.name", null);
    }

    public void setAccountName(String accountName) {
        Editor editor = getPrefs().edit();
        editor.putString("account.name", accountName);
        editor.commit();
    }

    public String getAccountKey() {
        return getPrefs().getString("account.key", null);
    }

    public void setAccountKey(String accountKey) {
        Editor editor = getPrefs().edit();
        editor.putString("account.key", accountKey);
        editor.commit();
    }
    
    public String getAccountPassword() {
        return getPrefs().getString("account.password", null);
    }

    public void setAccountPassword(String accountPassword) {
        Editor editor = getPrefs().edit();
        editor.putString("account.password", accountPassword);
        editor.commit();
    }
    
    // true when the stored account data is incomplete for the stored version
    public boolean isAccountMissing() {
        boolean noAccount;
        SharedPreferences prefs = getPrefs();
        // A missing version counts as 1. For example, version 2 with a label but an empty state is
        // reported missing, and version 3 always is.
        switch(prefs.getInt("version", 1)) {
        case 1:
            // Reads the keys directly, so they must stay equal to those written by setAccountName,
            // setAccountPassword and setAccountKey.
            noAccount = TextUtils.isEmpty(prefs.getString("account.name", null)) ||
                    TextUtils.isEmpty(prefs.getString("account.password", null)) ||
                    TextUtils.isEmpty(prefs.getString("account.key", null));
            break;
        case 2:
            noAccount = TextUtils.isEmpty(prefs.getString("account.state.label", null)) ||
                    TextUtils.isEmpty(prefs.getString("account.state", null));
            break;
        default:
            noAccount = true;
            break;
        }
        return noAccount;
    }
    
    /**
     * Both bookmark times read 0 until they are set.
     */
    public long getRemoteBookmarkTime() {
        return getPrefs().getLong("bookmark.remote", 0);
    }

    public void setRemoteBookmarkTime(long remoteTime) {
        Editor editor = getPrefs().edit();
        editor.putLong("bookmark.remote", remoteTime);
        editor.commit();
    }

    public long getLocalBookmarkTime() {
        return getPrefs().getLong("bookmark.local", 0);
    }

    public void setLocalBookmarkTime(long localTime) {
        Editor editor = getPrefs().edit();
        editor.putLong("bookmark.local", localTime);
        editor.commit();
    }

    /**
     * Null until a sync id is stored, as with the meta global id below.
     */
    public String getBookmarkSyncId() {
        return getPrefs().getString("bookmark.syncid", null);
    }

    public void setBookmarkSyncId(String syncId) {
        Editor editor = getPrefs().edit();
        editor.putString("bookmark.syncid", syncId);
        editor.commit();
    }
   
    public String getMetaGlobalSyncId() {
        return getPrefs().getString("metaglobal.syncid", null);
    }

    public void setMetaGlobalSyncId(String syncId) {
        Editor editor = getPrefs().edit();
        editor.putString("metaglobal.syncid", syncId);
        editor.commit();
    }
    
    /**
     * These two timestamps are written here but this class has no getter for them.
     */
    public void setMetaGlobalLastModified(long lastModified) {
        Editor editor = getPrefs().edit();
        editor.putLong("metaglobal.lastmodified", lastModified);
        editor.commit();
    }
    
    public void setCrypto5KeysLastModified(long lastModified) {
        Editor editor = getPrefs().edit();
        editor.putLong("crypto5keys.lastmodified", lastModified);
        editor.commit();
    }
    
    /**
     * Defaults to 1, so stored data with no version key is read as the first account format.
     */
    public int getVersion() {
        return getPrefs().getInt("version", 1);
    }

    public void setVersion(int version) {
        Editor editor = getPrefs().edit();
        editor.putInt("version", version);
        editor.commit();
    }

    /**
     * isAccountMissing requires these two keys for version 2.
     */
    public String getAccountStateLabel() {
        return getPrefs().getString("account.state.label", null);
    }
    
    public void setAccountStateLabel(String stateLabel) {
        Editor editor = getPrefs().edit();
        editor.putString("account.state.label", stateLabel);
        editor.commit();
    }

    public String getAccountState() {
        return getPrefs().getString("account.state", null);
    }

    public void setAccountState(String state) {
        Editor editor = getPrefs().edit();
        editor.putString("account.state", state);
        editor.commit();
    }
}
