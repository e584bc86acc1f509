/*
 * Builds Apache HttpClient instances that share one SingleClientConnManager and one static set of
 * parameters. https goes through TrustAllSocketFactory over an empty key store and falls back to
 * the library's default SSL factory if that can't be built. Plain http runs on port 80. Each
 * execute call creates a fresh client, adds Basic credentials only when both are non-empty, and
 * rethrows any failure unchecked. shutdown closes the shared manager.
 */
package com.sollato.tablet.firefoxsync;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

import com.sollato.tablet.util.Logger;

public class SyncHttpClient {

    private final ClientConnectionManager connManager;
    private static final HttpParams params;
    static {
        // Http Params
        final HttpParams httpParams = new BasicHttpParams();
        HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(httpParams, "UTF-8");
        HttpProtocolParams.setHttpElementCharset(httpParams, "UTF-8");
        HttpProtocolParams.setUserAgent(httpParams, "firefoxmini/1.0");
        // Timeouts are in milliseconds: 8 seconds to connect and 10 seconds waiting for data.
        HttpConnectionParams.setConnectionTimeout(httpParams, 8000);
        HttpConnectionParams.setSoTimeout(httpParams, 10000);
        HttpProtocolParams.setUseExpectContinue(httpParams, true);

        params = httpParams;
    }

    private SocketFactory socketFactory = null;
    public SyncHttpClient() {

        try {
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null creates an empty key store, which is all the socket factory's
            // parent constructor is given.
            trustStore.load(null, null);

            socketFactory = new TrustAllSocketFactory(trustStore);
        } catch (GeneralSecurityException e) {
            Logger.error("Firefoxmini",  e.toString());
        } catch (IOException e) {
            Logger.error("Firefoxmini",  e.toString());
        }

        // Either exception leaves the factory null, so https falls back to the library's default
        // SSL socket factory.
        if(socketFactory == null)
            socketFactory = SSLSocketFactory.getSocketFactory();

        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(
                new Scheme("https", socketFactory, 443));
        // Plain http serves a sync server that the settings point at on the local machine.
        schemeRegistry.register(
                new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        // Every client from createClient shares this one connection manager, so they all use its
        // single connection.
        this.connManager = new SingleClientConnManager(params, schemeRegistry);
    }

    public void shutdown() {
        this.connManager.shutdown();
    }

    public HttpResponse execute(HttpRequestBase request) {
        // Empty strings make createBasicAuthClient skip credentials.
        return execute(request, "", "");
    }

    /**
     * A client over this instance's connection manager, without credentials.
     */
    public DefaultHttpClient createClient() {
        DefaultHttpClient client = new DefaultHttpClient(this.connManager, params);
        // Retries up to 3 times, including requests that were already sent.
        client.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(3, true));
        return client;
    }

    /**
     * A client that answers a Basic challenge with these credentials. They are set only when both
     * are non-empty; null arguments throw.
     */
    public DefaultHttpClient createBasicAuthClient(String userName, String userPwd) {
        DefaultHttpClient client = createClient();
        if(userName.length() > 0 && userPwd.length() > 0) {
            UsernamePasswordCredentials creds = new UsernamePasswordCredentials(userName, userPwd);
            // AuthScope.ANY applies these credentials to any host, port and realm.
            client.getCredentialsProvider().setCredentials(AuthScope.ANY, creds);
        }
        return client;
    }

    public HttpResponse execute(HttpRequestBase request, String userName, String userPwd) {
        try {
            DefaultHttpClient client = createBasicAuthClient(userName, userPwd);

            try {
                return client.execute(request);
            } catch(IllegalStateException e) {
                throw new IOException(e.toString());
            }
        } catch (Throwable t) {
            // sneakyThrow lets checked exceptions such as IOException escape even though this
            // method declares none.
            throw SyncHttpClient.<RuntimeException>sneakyThrow(t);
        }
    }

    // Rethrows checked exceptions (such as IOException) without declaring them.
    @SuppressWarnings("unchecked")
    static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown unchanged. The
        // RuntimeException return type lets callers write "throw".
        throw (T) thrown;
    }
}
