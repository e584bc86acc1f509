package com.sollato.tablet.firefoxsync;

import java.io.IOException;
import java.util.Date;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * One request to the sync server. Sending reads the whole body into memory, so the single
 * connection of the session's client is free again before the next request; getBody and the
 * header getters work from that copy.
 */
public class SyncRequest {
    private final DefaultHttpClient client;
    private final HttpRequestBase request;
    private HttpResponse response;
    private WeaveResponse headers;
    private String body;

    SyncRequest(DefaultHttpClient client, HttpRequestBase request) {
        this.client = client;
        this.request = request;
    }

    /**
     * A status of 300 or more throws HttpStatusException after the body was read.
     */
    void send() throws IOException {
        response = client.execute(request);
        HttpEntity entity = response.getEntity();
        body = (entity == null) ? null : EntityUtils.toString(entity, "UTF-8");
        headers = new WeaveResponse(response);

        int status = response.getStatusLine().getStatusCode();
        if (status >= 300) {
            throw new HttpStatusException(status, response.getStatusLine().getReasonPhrase());
        }
    }

    /**
     * Same as send, for callers without a throws clause: the IOException (an HttpStatusException
     * for an error status) is rethrown undeclared and caught there as Exception.
     */
    public void execute() {
        try {
            send();
        } catch (IOException e) {
            throw SyncHttpClient.<RuntimeException>sneakyThrow(e);
        }
    }

    /**
     * The response text, or null when the response had no body or was not sent yet.
     */
    public String getBody() {
        return body;
    }

    public void release() {
        body = null;
        request.releaseConnection();
    }

    /**
     * The server's time of this response (X-Weave-Timestamp), or time 0 when it sent none, so a
     * missing header never moves a stored sync time forward.
     */
    public Date getServerDate() {
        Date date = (headers == null) ? null : headers.getWeaveTimestamp();
        return date != null ? date : new Date(0);
    }

    /**
     * The modification time of the fetched resource (X-Last-Modified, in seconds), falling back to
     * the server time of the response.
     */
    public Date getLastModified() {
        Header header = (response == null) ? null : response.getFirstHeader("X-Last-Modified");
        return header != null ? headers.parseTimestamp(header.getValue()) : getServerDate();
    }
}
