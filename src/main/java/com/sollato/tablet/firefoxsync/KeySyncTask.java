package com.sollato.tablet.firefoxsync;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.GeneralSecurityException;

import org.apache.http.HttpException;
import org.json.JSONException;
import org.json.JSONObject;

public class KeySyncTask extends AsyncTask<String, Void, Boolean> {

	private Context context;

	public KeySyncTask(Context context) {
		this.context = context;
	}

	@Override
	protected Boolean doInBackground(String... arg0) {
		return performSync(arg0);
	}

	/**
	 * Arguments are expected in the order account email, password, sync key; fewer than three
	 * throw, and the exception is caught below, so the result is false.
	 */
	protected Boolean performSync(String... args) {
		// @params account, password, sync key
		final String email = args[0];
		final String password = args[1];
		final String key = args[2];
		
		boolean result = false;
		SyncSession session = new SyncSession(context);
		try {
			// Dashes are stripped from the sync key both here and before it is stored.
			result = syncAccount(session, email, SyncCrypto.getInstance().encodeAccountName(email), password,
					key.replace("-", ""));
		} catch ( Exception e ) {
			e.printStackTrace();
			result = false;
		} finally {
			session.close();
		}
			
		return result;
	}

	/**
	 * Finds the account's storage node on the configured server, then opens crypto/keys with the
	 * sync key: a wrong password fails a fetch, a wrong key the HMAC check. Only then are the values
	 * stored.
	 */
	private boolean syncAccount(SyncSession weaveBasic,
			                    String email, 
			                    String username, 
			                    String password,
			                    String key) throws URISyntaxException,
			            				       GeneralSecurityException,
			            				       JSONException,
			            				       IOException,
			            				       HttpException,
			            				       CryptoException {
		// sometimes after a long waiting we got here but discovered the procedure has been cancelled
		if (isCancelled()) {
			return false;
		}

		// Discover the cluster URL
		final String server = SyncPreferences.getInstance().getAuthUrl();
		
		// Get cluster
		StringBuffer sb = new StringBuffer();
		sb.append(server).append("user/").append("1.0/").append(username)
				.append("/").append("node/weave");
		URI uri = new URI(sb.toString());
		
		if (isCancelled()) {
			return false;
		}
		
		final String cluster = weaveBasic.fetchWithBasicAuth(username, password, uri).getBody();

		// Get crypto_keys from the server
		sb = new StringBuffer();
		// The cluster body is used as a URL prefix as returned, so it must already end with "/".
		sb.append(cluster).append("1.1/").append(username).append("/")
				.append("storage/crypto/keys");
		uri = new URI(sb.toString());

		if (isCancelled()) {
			return false;
		}

		String responseBody = weaveBasic.fetchWithBasicAuth(username, password, uri).getBody();

		// Parse the keys record and store the keys
		JSONObject payload = new EncryptedRecord(responseBody).getPayload();

		weaveBasic.loadCryptoKeys(username, key, payload.getString("ciphertext"), payload.getString("IV"),
				payload.getString("hmac"));

		if (isCancelled()) {
			return false;
		}

		// store info to firefox sync preferences 
		SyncPreferences preferences = SyncPreferences.getInstance();
		preferences.setVersion(1);
		preferences.setAuthUrl(server);
		preferences.setAccountName(email);
		preferences.setAccountPassword(password);
		preferences.setAccountKey(key);
		
		return true;
	}

}
