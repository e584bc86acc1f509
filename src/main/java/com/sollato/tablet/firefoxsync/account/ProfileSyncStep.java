package com.sollato.tablet.firefoxsync.account;

import android.content.Context;

import java.net.URI;
import java.nio.charset.StandardCharsets;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HttpContext;
import org.json.JSONObject;

import com.sollato.tablet.firefoxsync.HttpStatusException;
import com.sollato.tablet.firefoxsync.StageStopException;
import com.sollato.tablet.firefoxsync.SyncSession;
import com.sollato.tablet.firefoxsync.SyncStep;

/**
 * State "married", every sync: trades an assertion of the certified key at the token server for
 * the storage endpoint and the Hawk credentials (id, key) that sign the storage requests. A 401
 * there means the certificate is no longer accepted, so the state goes back to "cohabiting" and
 * the next sync has a new one signed.
 */
public class ProfileSyncStep extends SyncStep {
    private final int stepId = 203;

    public ProfileSyncStep(Context context, SyncSession monitor) {
        super(context, monitor);
    }

    @Override
    public void onRun() throws StageStopException {
        super.onRun();

        final AccountServer server = monitor.getAccountServer();
        try {
            String tokenServer = server.state.getString("tokenServer");
            URI uri = URI.create(tokenServer);
            String audience = uri.getScheme() + "://" + uri.getHost()
                    + (uri.getPort() < 0 ? "" : ":" + uri.getPort());
            final String assertion = server.createAssertion(audience);

            JSONObject token = AccountServer.call(monitor, tokenServer, null,
                    new AuthHeaderProvider() {
                        @Override
                        public Header getAuthHeader(HttpRequestBase request, HttpContext context,
                                DefaultHttpClient client) {
                            return new BasicHeader("Authorization", "BrowserID " + assertion);
                        }
                    });
            server.storageEndpoint = token.getString("api_endpoint");
            server.authHeaderProvider = new HawkAuthHeaderProvider(token.getString("id"),
                    token.getString("key").getBytes(StandardCharsets.UTF_8));
        } catch (HttpStatusException e) {
            if (e.getStatusCode() == 401) {
                server.save("cohabiting");
                throw new StageStopException(getStepId(), e);
            }
            throw AccountServer.stop(getStepId(), e);
        } catch (Exception e) {
            throw AccountServer.stop(getStepId(), e);
        }
    }

    @Override
    public int getStepId() {
        return stepId;
    }
}
