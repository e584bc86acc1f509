package com.sollato.tablet.download;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Content URIs of the download provider and helpers for download status codes.
 */
public final class DownloadContract implements BaseColumns {

    /**
     * All three URIs share one provider authority and differ only in the last path segment.
     */
    public static final Uri CONTENT_URI =
        Uri.parse("content://com.sollato.tablet.download/download");
    public static final Uri ALL_DOWNLOADS_URI =
        Uri.parse("content://com.sollato.tablet.download/all_downloads");
    public static final Uri PUBLIC_DOWNLOADS_URI =
        Uri.parse("content://com.sollato.tablet.download/public_downloads");

    /**
     * Status 1 also counts as paused or queued below, so the two checks overlap.
     */
    public static boolean isPreparingStatus(int status) {
        return status == 1;
    }

    /**
     * Returns whether the status is a success (i.e. 2xx).
     */
    public static boolean isSuccessStatus(int status) {
        return status >= 200 && status < 300;
    }

    /**
     * Returns whether the status is an error (i.e. 4xx or 5xx).
     */
    public static boolean isErrorStatus(int status) {
        return status >= 400 && status < 600;
    }

    public static boolean isPausedOrQueuedStatus(int status) {
        return status == 1 || status == 3;
    }

    /**
     * Returns whether the download has completed (either with success or
     * error).
     */
    public static boolean isCompletedStatus(int status) {
        // Same as isSuccessStatus or isErrorStatus. Codes 190 to 199 are neither, so downloads
        // with those codes are not completed.
        return status >= 200 && status < 300 || status >= 400 && status < 600;
    }

    /**
     * Returns whether the download has completed with an http success code.
     */
    public static boolean isHttpSuccessStatus(int status) {
        // Same range as isSuccessStatus.
        return status >= 200 && status < 300;
    }

    /**
     * Returns a string form of a status code.
     */
    public static String statusToString(int status) {
        // Codes without a case, such as 404, come back as their decimal digits.
        switch (status) {

        case 190:
            return "PENDING";

        case 192:
            return "RUNNING";

        case 193:
            return "RUNNING_PAUSED";

        case 194:
            return "PAUSED_BY_USER";

        case 195:
            return "RETRY";

        case 196:
            return "QUEUED_FOR_WIFI";

        case 200:
            return "SUCCESS";

        case 400:
            return "BAD_REQUEST";

        case 406:
            return "NOT_ACCEPTABLE";

        case 411:
            return "LENGTH_REQUIRED";

        case 412:
            return "PRECONDITION_FAILED";

        case 488:
            return "FILE_ALREADY_EXISTS_ERROR";

        case 489:
            return "CANNOT_RESUME";

        case 490:
            return "CANCELED";

        case 491:
            return "UNKNOWN_ERROR";

        case 492:
            return "FILE_ERROR";

        case 493:
            return "UNHANDLED_REDIRECT";

        case 494:
            return "UNHANDLED_HTTP_CODE";

        case 495:
            return "HTTP_DATA_ERROR";

        case 496:
            return "HTTP_EXCEPTION";

        case 497:
            return "TOO_MANY_REDIRECTS";

        // 198 and 199 are named as errors here but lie below 400, so isErrorStatus and
        // isCompletedStatus return false for them.
        case 198:
            return "INSUFFICIENT_SPACE_ERROR";

        case 199:
            return "DEVICE_NOT_FOUND_ERROR";

        default:
            return Integer.toString(status);
        }
    }
}
