/*
 * Fetches the account's info/collections document with the auth that fits the server mode and
 * checks only that the body is not empty. The same storage URL rule and the same HTTP error codes
 * are used as in the other storage steps, and nothing from the body is kept.
 */
package com.sollato.tablet.firefoxsync;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpException;

import com.sollato.tablet.firefoxsync.account.AccountServer;

public class InfoCollectionsStep extends SyncStep {
    private final int stepId = 3;
    
    /**
     * Built in onStart; onRun depends on it.
     */
    private URI uri;
    
    public InfoCollectionsStep(Context context, SyncSession monitor) {
        super(context, monitor);
    }

    @Override
    public void onStart() throws StageStopException {
        super.onStart();
        
        int mode = monitor.getServerMode();
        StringBuilder strBuilder = new StringBuilder();
        // Mode 1 roots the path at the cluster URL from the cluster step; mode 2 roots it at the
        // storage endpoint; other modes stop with code 4.
        switch (mode) {
            case 1:
                strBuilder.append(monitor.getAccount().clusterUrl)
                .append("1.1/")
                .append(monitor.getAccount().userName);
                break;
            case 2:
                strBuilder.append(monitor.getAccountServer().storageEndpoint);
                break;
            default:
                throw new StageStopException(getStepId(), 4);
        }
        // Example: with a storage endpoint ending ".../u1", the final address is
        // ".../u1/info/collections".
        strBuilder.append("/")
        .append("info/collections");
        
        try {
            uri = new URI(strBuilder.toString());
        } catch (URISyntaxException e) {
            throw new StageStopException(getStepId(), e);
        }
    }

    @Override
    public void onRun() throws StageStopException {
        super.onRun();
        
        SyncRequest req = null;
        try {
            // Mode 1 sends the user name and password as basic auth; mode 2 uses the account
            // server's auth header provider.
            switch (monitor.getServerMode()) {
                case 1:
                    req = monitor.fetchWithBasicAuth(monitor.getAccount().userName, monitor.getAccount().password, uri);
                    break;
                case 2:
                    AccountServer server = monitor.getAccountServer();
                    req = monitor.fetchWithAuthHeader(uri, null, server.authHeaderProvider);
                    break;
            }
        } catch (IOException e) {
            // A 401 or 403 keeps its own code so the caller can tell auth failures from other HTTP
            // or network errors.
            if (e instanceof HttpStatusException) {
                int code = ((HttpStatusException)e).getStatusCode();
                if (401 == code) {
                    throw new StageStopException(getStepId(), 401, e);
                } else if (403 == code) {
                    throw new StageStopException(getStepId(), 403, e);
                } else {
                    throw new StageStopException(getStepId(), e);
                }
            } else {
                throw new StageStopException(getStepId(), e);
            }
        } catch (HttpException e) {
            throw new StageStopException(getStepId(), e);
        }
  
        // The body is read inside try so release also runs if reading it fails.
        try {
            String info = req.getBody();
            // An empty body stops with code 5; release() still runs.
            validateInfoCollections(info);
        
        } finally {
            req.release();
        }
    }
    
    /**
     * Only emptiness is checked; the content itself is not parsed.
     */
    private void validateInfoCollections(String info) throws StageStopException {
        if (TextUtils.isEmpty(info))
            throw new StageStopException(getStepId(), 5, "get empty info collections");
    }

    @Override
    public void onFinish() throws StageStopException {
        super.onFinish();
    }

    @Override
    public int getStepId() {
        return stepId;
    }

}
