package com.sollato.tablet.firefoxsync;

import android.content.Context;
import android.os.AsyncTask;

import java.net.URI;
import java.net.URISyntaxException;
import java.security.GeneralSecurityException;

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
		try {
			// Dashes are stripped from the sync key both here and before it is stored.
			result = syncAccount(email, AccountHelper.getInstance().getSyncUsername(email), password,
					key.replace("-", ""));
		} catch ( Exception e ) {
			e.printStackTrace();
			result = false;
		}
			
		return result;
	}

	private boolean syncAccount(String email, 
			                    String username, 
			                    String password,
			                    String key) throws URISyntaxException,
			            				       GeneralSecurityException,
			            				       JSONException {
		WeaveClient weaveBasic = new WeaveClient(context);
		
		// sometimes after a long waiting we got here but discovered the procedure has been cancelled
		if (isCancelled()) {
			return false;
		}

		// Discover the cluster URL
		final String server = "https://auth.services.mozilla.com/";
		
		// Get cluster
		StringBuffer sb = new StringBuffer();
		sb.append(server).append("user/").append("1.0/").append(username)
				.append("/").append("node/weave");
		URI uri = new URI(sb.toString());
		
		if (isCancelled()) {
			return false;
		}
		
		final String cluster = weaveBasic.fetch(username, password, uri).getBody();

		// Get crypto_keys from the server
		sb = new StringBuffer();
		// The cluster body is used as a URL prefix as returned, so it must already end with "/".
		sb.append(cluster).append("1.1/").append(username).append("/")
				.append("storage/crypto/keys");
		uri = new URI(sb.toString());

		if (isCancelled()) {
			return false;
		}

		String responseBody = weaveBasic.fetch(username, password, uri).getBody();

		// Parse the keys record and store the keys
		JSONObject payload = new SyncRecord(responseBody).getPayload();

		weaveBasic.storeKeys(username, key, payload.getString("ciphertext"), payload.getString("IV"),
				payload.getString("hmac"));

		if (isCancelled()) {
			return false;
		}

		// store info to firefox sync preferences 
		SyncPreferences preferences = SyncPreferences.getInstance();
		preferences.setServer(server);
		preferences.setAccount(email);
		preferences.setPassword(password);
		preferences.setKey(key);
		
		return true;
	}

}
