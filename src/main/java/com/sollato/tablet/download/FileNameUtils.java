package com.sollato.tablet.download;

import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;

import com.sollato.tablet.util.MimeTypeUtils;

import java.io.File;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileNameUtils {
    /**
     * Shared source of the random steps in generateUniqueFileName, seeded from uptime.
     */
    public static Random random = new Random(SystemClock.uptimeMillis());
    /**
     * Group 1 captures an optional opening quote, and \1 requires the same quote at the end. Group
     * 2 is the name between them, e.g. attachment; filename="a b.pdf" gives a b.pdf.
     */
    private static final Pattern contentDispositionPattern =
        Pattern.compile("[attachment|inline];\\s*filename\\s*=\\s*(\"?)([^\"]*)\\1\\s*$",
                        Pattern.CASE_INSENSITIVE);
    
    /**
     * Parse the Content-Disposition HTTP Header.
     * This header provides a filename for content that is going to be
     * downloaded to the file system.
     */
    public static String parseContentDispositionFilename(String contentDisposition) {
        try {
            // A null header throws here and is not caught, so generateFileName checks for null
            // before calling.
            Matcher m = contentDispositionPattern.matcher(contentDisposition);
            if (m.find()) {
                return m.group(2);
            }
        } catch (IllegalStateException ex) {
             // This function is defined as returning null when it can't parse the header
        }
        return null;
    }
    
    /**
     * Chooses a unique full path (based on the URL, the response headers and
     * the destination) for a download and records it.
     *
     * @param url the URL being downloaded from
     * @return the full path for the download
     */
    static String chooseDownloadPath(Context context, String url, String uri, String contentDisposition,
            String contentLocation, String mimeType, int destinationType,
            long totalBytes, boolean recovery, Downloader downloader, String script) 
            throws DownloadException {        
        // For destination 4, parent stays null and the uri path is used as the full path. For
        // other destinations, the name goes under the folder that chooseFile returns.
        File parent = null;
        String filename = null;

        // destination type 4: the target path is given by the uri
        if (destinationType == 4) {
            Uri path = Uri.parse(uri);
            filename = path.getPath();
        } else {
            parent = downloader.chooseFile(mimeType, destinationType, totalBytes, script);
            filename = generateFileName(url, uri, contentDisposition, contentLocation, destinationType);
        }
        filename = resolveFilePath(filename, mimeType, destinationType, parent);

        // The path is recorded only after the unique name is chosen, so it matches the file that
        // will be written.
        downloader.recordDownloadPath(destinationType, filename, totalBytes);

        return filename;
    }
    
    /*
     * Resolve a file name as a fullpath to make sure the name is unique,
     * and return the fullpath of the unique name.
     */
    static String resolveFilePath(String filename, String mimeType,
                                          int destinationType,
                                          File parent) throws DownloadException {
        // Split filename between base and extension
        // Add an extension if filename does not have one
        int dotIndex = filename.lastIndexOf('.');
        // A dot before the last slash belongs to a folder name, e.g. /sdcard/my.dir/file has no
        // extension.
        boolean missingExtension = dotIndex < 0 || dotIndex < filename.lastIndexOf('/');

        String extension = null;

        // Destination 4 keeps the caller's extension as given, even when it is empty. Other
        // destinations check it against the MIME type.
        if (destinationType == 4) {
            if (missingExtension) {
                extension = "";
            } else {
                extension = filename.substring(dotIndex);
                filename = filename.substring(0, dotIndex);
            }
        } else {
            if (missingExtension) {
                // Unknown text types fall back to .txt and all other types to .bin, so these names
                // always end with an extension.
                extension = extensionFromMimeType(mimeType, true);
            } else {
                extension = extensionFromFileName(mimeType, destinationType, filename, dotIndex);
                filename = filename.substring(0, dotIndex);
            }
        }

        // Reconstruct filename from split
        boolean recovery = "recovery".equalsIgnoreCase(filename + extension);
        // Example: base /sdcard/Download/a with .pdf gives /sdcard/Download/a.pdf, or a numbered
        // name such as a-1.pdf if that is taken.
        filename = generateUniqueFileName(destinationType,
                (parent != null ? parent.getPath() + File.separator : "") + filename, extension, recovery);

        return filename;
    }

    /**
     * Generates a filename for a download from the URL, the URI and the response headers.
     *
     * @return a filename to use to store the download
     */
    public static String generateFileName(String url, String uri, String contentDisposition, 
            String contentLocation, int destinationType) {
        String filename = null;

        // --------------------- priority order ---------------------
        // 1. if the uri path contains a filename segment, use that filename
        //
        // 2. if the content-disposition header is present && contains
        //    a file name use the name specified by this header
        //
        // 3. if the content-location header is present && does not
        //    have a query string use the name specified by this header.
        //
        // 4. use the last path segment of the url
        //
        // 5. construct a generic filename, use that.
        // --------------------- priority order ---------------------

        // Rule 1: use url's filename
        if (filename == null && uri != null && !uri.endsWith("/")) {
            // Without a slash, index is 0 and the whole uri becomes the name.
            int index = uri.lastIndexOf('/') + 1;
            if (index > 0) {
                filename = uri.substring(index);
            } else {
                filename = uri;
            }
        }

        // Rule 2: use contentDisposition
        if (filename == null && contentDisposition != null) {
            filename = parseContentDispositionFilename(contentDisposition);
            if (filename != null) {
                // Only the part after the last slash is kept, so a name from the header cannot
                // point into another folder.
                int index = filename.lastIndexOf('/') + 1;
                if (index > 0) {
                    filename = filename.substring(index);
                }
            }
        }
        // Rule 3: use contentLocation
        if (filename == null && contentLocation != null) {
            String decodedContentLocation = Uri.decode(contentLocation);
            // A location with a query string is skipped, since its last segment would include the
            // query.
            if (decodedContentLocation != null && !decodedContentLocation.endsWith("/")
                    && decodedContentLocation.indexOf('?') < 0) {
                int index = decodedContentLocation.lastIndexOf('/') + 1;
                if (index > 0) {
                    filename = decodedContentLocation.substring(index);
                } else {
                    filename = decodedContentLocation;
                }
            }
        }

        // Rule 4: use last segment of the url
        if (filename == null) {
            String decodedUrl = Uri.decode(url);
            if (decodedUrl != null) {
                int queryIndex = decodedUrl.indexOf('?');
                // If there is a query string strip it, same as desktop browsers
                if (queryIndex > 0) {
                    decodedUrl = decodedUrl.substring(0, queryIndex);
                }
                // A URL that ends in '/' or has no slash gives no name, so the generic
                // downloadfile name is used.
                if (!decodedUrl.endsWith("/")) {
                    int index = decodedUrl.lastIndexOf('/') + 1;
                    if (index > 0) {
                        filename = decodedUrl.substring(index);
                    }
                }
            }
        }

        // Rule 5: generate a filename
        if (filename == null) {
            filename = "downloadfile";
        }

        // Sanitize filename by replacing illegal chars with '_'
        filename = sanitizeFileName(filename);
        
        return filename;
    }
    
    /**
     * When defaultValue is false and the lookup fails, the result is null unless the type is
     * text/html.
     */
    private static String extensionFromMimeType(String mimeType, boolean defaultValue) {
        String extension = null;

        // Compute extension from mimetype
        if (mimeType != null) {
            extension = MimeTypeUtils.getExtensionFromMimeType(mimeType);
            if (extension != null) {
                extension = "." + extension;
            }
        }

        if (extension == null) {
            // Converting mimetype to extension failed, use some
            // heuristics to obtain our default value.
            if (mimeType != null && mimeType.toLowerCase().startsWith("text/")) {
                if (mimeType.equalsIgnoreCase("text/html")) {
                    extension = ".html";
                } else if (defaultValue) {
                    // Set the extension to default extension
                    extension = ".txt";
                }
            } else {
                if (defaultValue) {
                    // Set the extension to default extension
                    extension = ".bin";
                }
            }
        }

        return extension;
    }
    
    /**
     * If the name's extension maps to a different MIME type, or to none, the type's known
     * extension replaces it. Otherwise the name's own extension is kept, and it is always kept
     * when mimeType is null.
     */
    private static String extensionFromFileName(String mimeType, int destinationType, String filename, int dotIndex) {
        String extension = null;
        
        if (mimeType != null) {
            // Compare the last segment of the extension against the mime type.
            // If there's a mismatch, discard the entire extension.
            String typeFromExt = MimeTypeUtils.getMimeTypeFromExtension(
                    filename.substring(dotIndex + 1));
            if (typeFromExt == null || !typeFromExt.equalsIgnoreCase(mimeType)) {
                extension = extensionFromMimeType(mimeType, false);
            } 
        } 
        
        if (extension == null) {
            extension = filename.substring(dotIndex);
        }
        
        return extension;
    }
    
    private static String generateUniqueFileName(int destinationType, String filename, String extension, boolean recovery)
            throws DownloadException {
        // The plain name is used only if no file has it and it is not "recovery" for destinations
        // 1, 2, 3 and 5.
        String fullFilename = filename + extension;
        if (!new File(fullFilename).exists() && 
                !(recovery && (
                        destinationType == 1 || 
                        destinationType == 5 || 
                        destinationType == 2 ||
                        destinationType == 3)
                )) {
            return fullFilename;
        }
        fullFilename = filename + "-";
        // There are nine tries for each magnitude 1, 10, up to 10^8, 81 in all. Each step adds a
        // random 1..magnitude, so the first tries are a-1 to a-9, and later ones jump ahead by up
        // to 10, 100 and so on.
        int sequence = 1;
        for (int magnitude = 1; magnitude < 1000000000; magnitude *= 10) {
            for (int iteration = 0; iteration < 9; ++iteration) {
                String newFilename = fullFilename + sequence + extension;
                if (!new File(newFilename).exists()) {
                    return newFilename;
                }
                sequence += random.nextInt(magnitude) + 1;
            }
        }
        // 492 is FILE_ERROR in DownloadContract.statusToString.
        throw new DownloadException(492,
                "failed to generate an unused filename on internal download storage");
    }
    
    private static String sanitizeFileName(String filename) {
        StringBuffer sb = new StringBuffer();
        boolean lastUnderscore = false;
        for (int i = 0; i < filename.length(); i++) {
            char c = filename.charAt(i);
            if ((c < 0x20) || (c == '"') || (c == '*') ||
                    (c == '/') || (c == ':') || (c == '<') ||
                    (c == '>') || (c == '?') || (c == '\\') || 
                    (c == '|') || (c == 0x7f)) {
                if (!lastUnderscore) {
                    sb.append('_');
                    lastUnderscore = true;
                }
            } else {
                sb.append(c);
                lastUnderscore = false;
            }
        }
        return sb.toString();
    }

    /**
     * Converts MIME type to lowercase and strips away related parameters.
     */
    public static String normalizeMimeType(String type) {
        if (type == null) {
            return null;
        }
        // Example: " Text/HTML; charset=UTF-8" gives text/html. Locale.US keeps the lowercasing
        // independent of the device language.
        type = type.trim().toLowerCase(Locale.US);

        final int semicolonIndex = type.indexOf(';');
        if (semicolonIndex != -1) {
            type = type.substring(0, semicolonIndex);
        }
        return type;
    }
}
