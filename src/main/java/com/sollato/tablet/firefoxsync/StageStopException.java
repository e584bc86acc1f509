/*
 * Signals that a sync stage must stop, carrying the stage's numeric id and an error code that
 * toString prints with the stage name. When only a cause is given, the code is chosen from the
 * cause's type. Retrying is off at first and can be switched on with setRetryable.
 */
package com.sollato.tablet.firefoxsync;

import java.io.IOException;
import java.net.URISyntaxException;

import org.apache.http.HttpException;

public class StageStopException extends Exception {
    private boolean retryable;

    int stage;
    int errorCode;

    public StageStopException(int stage, int error, String message) {
        super(message);
        this.retryable = false;
        this.stage = stage;
        this.errorCode = error;
    }

    public StageStopException(int stage, int error, Throwable cause) {
        super(cause);
        this.retryable = false;
        this.stage = stage;
        this.errorCode = error;
    }

    public StageStopException(int stage, int error) {
        // Uses an empty message, so toString ends with "message=" and nothing after it.
        this(stage, error, "");
    }

    public StageStopException(int stage, Throwable cause) {
        this(stage, stageForException(cause), cause);
    }

    /**
     * Checks run in order: IOException and its subclasses give 51, HttpException 52,
     * URISyntaxException 50, and anything else 1. For example, a bad storage URI in
     * BookmarkUploadStage.onStart gives code 50, and a socket timeout, being an IOException, gives
     * 51.
     */
    private static int stageForException(Throwable e) {
        return e instanceof IOException ? 51
            : e instanceof HttpException ? 52
                               : e instanceof URISyntaxException ? 50
                                                                 : 1;
    }

    public void setRetryable(boolean retryable) {
        this.retryable = retryable;
    }

    public boolean isRetryable() {
        return this.retryable;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("StageStopException: stage=");
        // Stage ids not listed add no name, so "stage=" is followed directly by the error code
        // part.
        switch (this.stage) {
        case 1:
            sb.append("STAGE_CHECK_PRECONDITION");
            break;
        case 2:
            sb.append("STAGE_ENSURE_CLUSTER_URL");
            break;
        case 3:
            sb.append("STAGE_FEATCH_INFO_COLLECTIONS");
            break;
        case 4:
            sb.append("STAGE_FEATCH_META_GLOBAL");
            break;
        case 5:
            sb.append("STAGE_ENSURE_KEYS");
            break;
        case 102:
            sb.append("STAGE_SYNC_BOOKMARK_UPLOAD");
            break;
        case 101:
            sb.append("STAGE_SYNC_BOOKMARK_DOWNLOAD");
            break;
        case 201:
            sb.append("STAGE_ENGAGED");
            break;
        case 202:
            sb.append("STAGE_COHABITING");
            break;
        case 203:
            sb.append("STAGE_MARRIED");
            break;
        case 500:
            sb.append("STAGE_UPDATE_META_GLOBAL");
            break;
        case 0:
            sb.append("STAGE_UNKNOWN");
            break;
        }

        sb.append(", ").append("errorcode=").append(this.errorCode);

        sb.append(", ").append("message=").append(this.getMessage());
        return sb.toString();
    }

}
