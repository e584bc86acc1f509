package com.sollato.tablet.firefoxsync;

import java.util.Date;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

/**
 * Headers of an HttpResponse for the Weave handling. Provides accessors for Weave specific fields.
 */
public class WeaveResponse {
    
    private final Header[] headers;

    /**
     * Only the headers are kept, so the response body is not reachable from this object.
     */
    public WeaveResponse(HttpResponse httpResponse) {
        this.headers = httpResponse.getAllHeaders();
    }
    
    /**
     * @return the original {@link Header} values from the HTTP response.
     */
    public Header[] getHeaders() {
        return headers;
    }
    
    /**
     * @return the value for {@code X-Weave-Timestamp} header or null if the value or the header is
     * missing.
     */
    public Date getWeaveTimestamp() {
        String value = lookupHeaderValue(WeaveHeader.X_WEAVE_TIMESTAMP);
        return (value != null ? parseTimestamp(value) : null);
    }
    
    /**
     * Parses the timestamp provided in the X-Weave-Timestamp response header. Returns a {@link Date}
     * object representing the timestamp with millisecond accuracy. If the parsed string was invalid,
     * returns the current time.
     * 
     * @param encodedServerTime The value from X-Weave-Timestamp header
     * @return The timestamp. Never null.
     */
    public Date parseTimestamp(String encodedServerTime) {
        try {
            // The header carries seconds with a fraction; "1234.567" becomes 1234567 ms, rounded
            // to the nearest millisecond.
            long round = Math.round(1000.0 * Double.parseDouble(encodedServerTime));
            return new Date(round);
        } catch (Exception e) {
            // Any unparseable value, including an empty string, yields the current time instead of
            // null.
            return new Date();              
        }
    }
    
    /**
     * @return the value of the {@code X-Weave-Backoff}. The value represents minimum number of
     * seconds the client should delay subsequent requests.
     */
    public long getWeaveBackoff() {
        try {
            String value = lookupHeaderValue(WeaveHeader.X_WEAVE_BACKOFF);
            // A missing header, or a non-integer such as "1.5", gives 0 (no backoff).
            return (value != null ? Long.parseLong(value) : 0);
        } catch (Exception e) { //NOPMD Catching generic Exceptions
            return 0;
        }
    }
    
    private String lookupHeaderValue(WeaveHeader weaveHeader) {
        return lookupHeaderValue(weaveHeader.getHeaderName());
    }
    
    private String lookupHeaderValue(String headerName) {
        // The first header whose name matches exactly, case-sensitively, wins; later duplicates
        // are ignored.
        for (Header header : headers) {
            if (headerName.equals(header.getName())) {
                return header.getValue();
            }
        }
        return null;
    }
}
