/*
 * Lower-cases the MIME type and runs it through an ordered chain of tests in iconIdFor, where the
 * first match picks the drawable resource that getDrawable then loads; a folder always gets the
 * folder icon.
 */
package com.sollato.tablet.util;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.sollato.tablet.R;

/**
 * Picks the file manager's row icon for a folder or for a file's MIME type. Each call returns a
 * new Drawable, so rows never share one.
 */
public class IconResolver {
    private final Resources resources;

    public IconResolver(Resources resources) {
        this.resources = resources;
    }

    public Drawable getDirectoryIcon() {
        return resources.getDrawable(R.drawable.ic_download_folder);
    }

    /**
     * A null or unknown type gets the general file icon.
     */
    public Drawable getIconForMimeType(String mimeType) {
        // Null becomes the empty string, which matches no test and falls through to the general
        // file icon.
        return resources.getDrawable(iconIdFor(mimeType == null ? "" : mimeType.toLowerCase()));
    }

    private static int iconIdFor(String type) {
        if (type.equals("application/vnd.android.package-archive")) {
            return R.drawable.ic_download_apk;
        } else if (type.startsWith("image/")) {
            return R.drawable.ic_download_image;
        } else if (type.startsWith("audio/")) {
            return R.drawable.ic_download_audio;
        } else if (type.startsWith("video/")) {
            return R.drawable.ic_download_video;
        } else if (type.equals("application/pdf")) {
            return R.drawable.ic_download_pdf;
        } else if (type.equals("text/html") || type.equals("application/xhtml+xml")) {
            // This is checked before the text/ prefix below, so text/html gets the web icon and
            // not the text one.
            return R.drawable.ic_download_web;
        } else if (type.startsWith("text/")) {
            return R.drawable.ic_download_text;
        } else if (type.equals("application/msword") || type.contains("wordprocessingml")) {
            // The contains tests catch the Office Open XML types, whose names hold
            // wordprocessingml, spreadsheetml or presentationml.
            return R.drawable.ic_download_word;
        } else if (type.equals("application/vnd.ms-excel") || type.contains("spreadsheetml")) {
            return R.drawable.ic_download_excel;
        } else if (type.equals("application/vnd.ms-powerpoint") || type.contains("presentationml")) {
            return R.drawable.ic_download_powerpoint;
        } else if (type.endsWith("zip") || type.endsWith("tar") || type.endsWith("rar")
                || type.endsWith("-compressed")) {
            // The suffixes match types such as application/zip, application/x-tar and
            // application/x-rar-compressed.
            return R.drawable.ic_download_zip;
        }
        return R.drawable.ic_download_generalfile;
    }
}
