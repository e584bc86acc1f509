package com.sollato.tablet.firefoxsync.account;

import java.nio.charset.StandardCharsets;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.json.JSONObject;

import com.sollato.tablet.firefoxsync.HexUtil;
import com.sollato.tablet.firefoxsync.SyncLoginTask;
import com.sollato.tablet.firefoxsync.SyncPreferences;
import com.sollato.tablet.firefoxsync.SyncSession;
import com.sollato.tablet.firefoxsync.UILoginActivity;
import com.sollato.tablet.util.Logger;

/**
 * Signs in to the account server with email and password and stores the account as sync mode 2
 * in state "engaged". The password never leaves the device: it is stretched (PBKDF2-SHA256, 1000
 * rounds, salted with the email) into authPW, which the server checks, and unwrapBKey, which later
 * unwraps kB. The dialogs around the work are SyncLoginTask's.
 */
public class LoginTask extends SyncLoginTask {

    public LoginTask(UILoginActivity activity) {
        super(activity);
    }

    /**
     * Arguments: email, password. The account server and the token server are taken from the
     * configured server URL and kept with the account.
     */
    @Override
    protected Boolean performSync(String... args) {
        final String email = args[0];
        final String password = args[1];

        SyncSession session = new SyncSession(activity);
        try {
            PBEKeySpec spec = new PBEKeySpec(password.toCharArray(),
                    ("identity.mozilla.com/picl/v1/quickStretch:" + email).getBytes(StandardCharsets.UTF_8),
                    1000, 256);
            byte[] stretched = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
                    .generateSecret(spec).getEncoded();
            byte[] authPW = AccountServer.hkdf(stretched, "authPW", 32);
            byte[] unwrapBKey = AccountServer.hkdf(stretched, "unwrapBkey", 32);

            String baseUrl = SyncPreferences.getInstance().getAuthUrl();
            String authServer = baseUrl + "v1/";
            JSONObject body = new JSONObject()
                    .put("email", email)
                    .put("authPW", hex(authPW));
            JSONObject reply = AccountServer.call(session, authServer + "account/login?keys=true",
                    body, null);
            if (isCancelled() || !reply.optBoolean("verified")) {
                return false;
            }

            JSONObject state = new JSONObject()
                    .put("email", email)
                    .put("uid", reply.getString("uid"))
                    .put("authServer", authServer)
                    .put("tokenServer", baseUrl + "token/1.0/sync/1.5")
                    .put("sessionToken", reply.getString("sessionToken"))
                    .put("keyFetchToken", reply.getString("keyFetchToken"))
                    .put("unwrapBKey", hex(unwrapBKey));
            new AccountServer(state).save("engaged");
            return true;
        } catch (Exception e) {
            Logger.warn("fxsync-login", "account sign-in failed: " + e);
            return false;
        } finally {
            session.close();
        }
    }

    private static String hex(byte[] bytes) {
        return new String(HexUtil.encode(bytes), StandardCharsets.US_ASCII);
    }
}
