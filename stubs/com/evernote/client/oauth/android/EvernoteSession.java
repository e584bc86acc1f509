// Stand-in for com.evernote.client.oauth.android.EvernoteSession of the Evernote Android SDK 1.0
// (an apklib, served by no registry as a jar). It signs no one in: the token and the note store
// URL that a sign-in would yield are read from the "evernote.session" preferences (keys
// "auth_token" and "notestore_url"), which the sign-in screen stand-in writes.
package com.evernote.client.oauth.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.evernote.edam.notestore.NoteStore;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.transport.THttpClient;
import com.evernote.thrift.transport.TTransportException;

import java.io.File;

/**
 * The signed-in state of the note service, one per process.
 */
public class EvernoteSession {
    private static EvernoteSession session;

    private String authToken;
    private String noteStoreUrl;

    private EvernoteSession() {
    }

    /**
     * Key, secret, host and temp folder only matter to the real sign-in, which this one lacks.
     */
    public static EvernoteSession init(Context context, String consumerKey, String consumerSecret,
            String host, File tempDir) {
        if (session == null) {
            session = new EvernoteSession();
        }
        session.refreshAuthenticationResult(context);
        return session;
    }

    public static EvernoteSession getSession() {
        return session;
    }

    public void refreshAuthenticationResult(Context context) {
        SharedPreferences prefs = prefs(context);
        authToken = prefs.getString("auth_token", null);
        noteStoreUrl = prefs.getString("notestore_url", null);
    }

    public boolean isLoggedIn() {
        return authToken != null && noteStoreUrl != null;
    }

    public String getAuthToken() {
        return authToken;
    }

    /**
     * Opens the sign-in screen.
     */
    public void authenticate(Context context) {
        Intent intent = new Intent(context, EvernoteOAuthActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Keeps what a sign-in yields, for refreshAuthenticationResult to read.
     */
    static void saveAuthentication(Context context, String token, String noteStoreUrl) {
        prefs(context).edit().putString("auth_token", token).putString("notestore_url", noteStoreUrl)
                .commit();
    }

    public void logOut(Context context) {
        prefs(context).edit().remove("auth_token").remove("notestore_url").commit();
        authToken = null;
        noteStoreUrl = null;
    }

    public NoteStore.Client createNoteStore() {
        try {
            return new NoteStore.Client(new TBinaryProtocol(new THttpClient(noteStoreUrl)));
        } catch (TTransportException e) {
            throw new IllegalStateException("bad note store url " + noteStoreUrl, e);
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("evernote.session", Context.MODE_PRIVATE);
    }
}
