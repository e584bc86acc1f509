/*
 * Asks the account's server for the storage cluster URL with basic authentication and stores the
 * returned body on the account. The steps that run in mode 1 later build their storage URLs from
 * that cluster URL.
 */
package com.sollato.tablet.firefoxsync;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpException;

public class ClusterUrlStep extends SyncStep {
    private final int stepId = 2;
    
    /**
     * The node lookup address built in onStart from the server URL, the user name and the
     * "node/weave" path.
     */
    private URI uri;
    
    public ClusterUrlStep(Context context, SyncSession monitor) {
        super(context, monitor);
    }

    @Override
    public void onStart() throws StageStopException {
        super.onStart();
        
        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append(monitor.getAccount().serverUrl)
        .append("user/")
        .append("1.0/")
        .append(monitor.getAccount().userName)
        .append("/")
        .append("node/weave");
        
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
            // This step always uses basic auth, whatever the server mode.
            req = monitor.fetchWithBasicAuth(monitor.getAccount().userName, monitor.getAccount().password, uri);
        } catch (IOException e) {
            // Only HTTP status errors are told apart: 401 and 403 keep their codes, and everything
            // else stops without a specific code.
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
  
        // The body is read before release, since the request is not used after release.
        String clusterUrl = req.getBody();
        req.release();
        // An empty or null body stops with code 4 and leaves the previous cluster URL in place.
        if (TextUtils.isEmpty(clusterUrl))
            throw new StageStopException(getStepId(), 4, "get an empty cluster url.");
        else
            monitor.getAccount().clusterUrl = clusterUrl;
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
