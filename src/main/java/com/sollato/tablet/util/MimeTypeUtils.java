package com.sollato.tablet.util;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.util.Locale;

/**
 * Maps file extensions to MIME types and back through the platform's MimeTypeMap. Extensions are
 * given without the dot; lookups are case-insensitive, and an unknown or empty input gives null.
 */
public class MimeTypeUtils {

    private MimeTypeUtils() {
    }

    public static String getMimeTypeFromExtension(String extension) {
        if (TextUtils.isEmpty(extension)) {
            return null;
        }
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.US));
    }

    public static String getExtensionFromMimeType(String mimeType) {
        if (TextUtils.isEmpty(mimeType)) {
            return null;
        }
        return MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType.toLowerCase(Locale.US));
    }
}
