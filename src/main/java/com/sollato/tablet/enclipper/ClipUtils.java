/*
 * Static helpers for the clipper: text and file I/O, comma-list conversion, URL checks, HTML
 * escaping, preferences, and the save-and-upload path. saveClip clears note rows and the clipCache
 * directory, then inserts a new note row through the content provider with the HTML body written
 * into clipCache. It then starts the upload service with the new row's URI. downloadImage and
 * decodeBase64Image also write into clipCache and return a two-element array of local path and
 * MIME type, or null on failure. The clipCache directory under the app cache dir is the shared
 * location these methods agree on, and most I/O failures are printed and turned into null or a
 * no-op rather than thrown.
 */
package com.sollato.tablet.enclipper;

import android.app.ActivityManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Patterns;
import android.widget.Toast;

import com.sollato.tablet.R;
import com.sollato.tablet.browser.Browser;
import com.sollato.tablet.util.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.StringCharacterIterator;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class ClipUtils {

    /**
     * Returns null if the asset cannot be opened or read.
     */
    public static String readAsset(final Context context, String name) {
        String text = null;

        try {
            text = readStream(context.getAssets().open(name));
        } catch (IOException e) {
            e.printStackTrace();
        }

        return text;
    }

    /**
     * Every line, including the last, is followed by "\n", so "a\r\nb" becomes "a\nb\n". Bytes are
     * decoded with the platform default charset.
     */
    private static String readStream(InputStream is) throws IOException {
        BufferedReader rd = new BufferedReader(new InputStreamReader(is));
        StringBuffer textBuf = new StringBuffer();
        String line;
        while ((line = rd.readLine()) != null) {
            textBuf.append(line);
            textBuf.append("\n");
        }
        is.close();
        return textBuf.toString();
    }

    /**
     * The old file is deleted first, so null or empty text leaves no file at path rather than an
     * empty one. Missing parent directories are created, and write errors are printed and
     * swallowed.
     */
    public static void writeFile(String path, String text) {
        try {
            File f = new File(path);
            if (f.exists()) {
                f.delete();
            }
            if(!TextUtils.isEmpty(text)) {
                File dir = f.getParentFile();
                if(!dir.exists() || !dir.isDirectory()) {
                    dir.mkdirs();
                }

                FileWriter fw = new FileWriter(f, false);
                BufferedWriter bw = new BufferedWriter(fw);
                bw.write(text);
                bw.flush();
                bw.close();
                fw.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the whole file decoded with the platform default charset, or null if the file is
     * missing or unreadable.
     */
    public static String readFile(String path) {
        String text = null;
        try {
            File file = new File(path);
            BufferedInputStream bs = new BufferedInputStream(new FileInputStream(file));
            ByteArrayOutputStream output = new ByteArrayOutputStream(1024);
            byte[] buffer = new byte[1024];
            int length = 0;
            while ((length = bs.read(buffer)) != -1) {
                output.write(buffer, 0, length);
            }
            bs.close();
            text = output.toString();
            output.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return text;
    }

    /**
     * The clipper is a paid feature: until it is bought (alone or with Pro), opening it leads to
     * the shop, and the menu marks it.
     */
    public static boolean shouldShowBuyProDialog(Context context) {
        return !Browser.isPurchased(Browser.ITEM_EN_CLIPPER);
    }

    public static boolean isHoneycombOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * Null gives null and an empty list gives "", while ["a", "b"] gives "a,b". Commas inside
     * items are not escaped, so splitCommas would split those items apart again.
     */
    public static String joinWithCommas(ArrayList<String> strings) {
        String result = null;

        if (strings != null) {
            final StringBuilder sb = new StringBuilder();
            final int len = strings.size();
            for (int i = 0; i < len; i++) {
                if (i < len - 1) {
                    sb.append(strings.get(i)).append(",");
                } else {
                    sb.append(strings.get(i));
                }
            }

            result = sb.toString();
        }

        return result;
    }

    /**
     * Null or empty input gives null, not an empty list. Parts are trimmed and blank ones dropped,
     * so " a, ,b " gives [a, b] and "," gives an empty list.
     */
    public static ArrayList<String> splitCommas(String str) {
        ArrayList<String> strings = null;

        if (!TextUtils.isEmpty(str)) {
            final String[] parts = str.split(",");
            strings = new ArrayList<String>();
            for (String part : parts) {
                part = part.trim();
                if (!TextUtils.isEmpty(part)) {
                    strings.add(part);
                }
            }
        }

        return strings;
    }

    /**
     * Case-insensitive. Group 1 is the scheme, followed by "://" for http, https, file and boat,
     * or by just ":" for inline, data, about, content and javascript. Group 2 is the rest. Used
     * with matches(), so the scheme must begin the string.
     */
    public static final Pattern protocolPattern = Pattern
            .compile("(?i)((?:http|https|file|boat):\\/\\/|(?:inline|data|about|content|javascript):)(.*)");
    private static final Pattern httpPattern = Pattern.compile("^http://(.*?)/?$");
    /**
     * An inline base64 image: group 1 is the image subtype ("png", "jpeg"...), group 2 the data.
     */
    public static final Pattern dataUriPattern = Pattern
            .compile("(?is)data:image/([a-z0-9.+-]+);base64,(.*)");

    /**
     * True when Android's WEB_URL pattern covers the whole string or the string begins with a
     * protocolPattern scheme, so "about:blank" and "javascript:x" both count.
     */
    public static boolean isWebUrl(String url) {
        if (Patterns.WEB_URL.matcher(url).matches() || protocolPattern.matcher(url).matches()) {
            return true;
        }
        return false;
    }

    /**
     * Deletes all note rows with a null selection, then each entry directly inside clipCache; the
     * directory itself stays. Failures are swallowed.
     */
    public static void clearCache(Context ctx) {
        deleteNotes(ctx);
        clearClipFiles(ctx);
    }

    private static void deleteNotes(Context ctx) {
        try {
            ctx.getContentResolver().delete(ClipContract.NOTE_URI, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void clearClipFiles(Context ctx) {
        File fileDir = new File(ctx.getCacheDir(), "clipCache");
        if (fileDir.exists()) {
            File[] clipFiles = fileDir.listFiles();
            if (clipFiles != null) {
                for (File file : clipFiles) {
                    file.delete();
                }
            }
        }
    }

    /**
     * Matches running services by a fully qualified class-name string, so moving or renaming
     * UploadService requires changing this literal too.
     */
    public static boolean isUploadServiceRunning(Context ctx) {
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningServiceInfo> serviceList = am.getRunningServices(Integer.MAX_VALUE);

        if (serviceList != null) {
            for (ActivityManager.RunningServiceInfo info : serviceList) {
                if (info.service.getClassName().equals("com.sollato.tablet.enclipper.UploadService")) {
                    return true;
                }
            }
        }

        return false;
    }

    public static void showToast(Context context, int resId) {
        showToast(context, context.getString(resId), Toast.LENGTH_SHORT);
    }

    /**
     * Uses the application context, so the toast does not hold the context passed in.
     */
    public static void showToast(Context context, CharSequence text, int duration) {
        Toast toast = Toast.makeText(context.getApplicationContext(), text, duration);
        toast.show();
    }

    /**
     * Runs clearCache first, so earlier note rows and cached clip files are gone before the new
     * row is inserted. Empty selection fields are left out of the row. An exception during insert
     * is printed, and then no upload service is started.
     */
    public static void saveClip(Context context, EvernoteSelection selection, String htmlContent, int createdBy) {
        ClipUtils.clearCache(context);

        ContentValues values = new ContentValues();
        if (!TextUtils.isEmpty(selection.title)) {
            values.put("title", selection.title);
        }
        if (!TextUtils.isEmpty(selection.url)) {
            values.put("noteguid", selection.url);
        }

        if (!TextUtils.isEmpty(selection.tagNames)) {
            values.put("tagnames", selection.tagNames);
        }

        if (!TextUtils.isEmpty(selection.comments)) {
            values.put("comments", selection.comments);
        }

        values.put("uploadedsize", 0L);
        long now = System.currentTimeMillis();
        // created and modified share one timestamp in milliseconds.
        values.put("created", now);
        values.put("modified", now);

        // The HTML body is written only when notebookGuid is non-empty. Otherwise the row carries
        // neither sourceurl nor filepath.
        if (!TextUtils.isEmpty(selection.notebookGuid)) {
            values.put("sourceurl", selection.notebookGuid);

            if (!TextUtils.isEmpty(htmlContent)) {
                File fileDir = new File(context.getCacheDir(), "clipCache");
                if (!fileDir.exists()) {
                    fileDir.mkdirs();
                }
                // The file name is the decimal hashCode of notebookGuid, and only that name goes
                // into filepath, so a reader must resolve it against the clipCache directory.
                // Equal notebookGuid values map to the same file.
                String clipFileName = String.valueOf(selection.notebookGuid.hashCode());
                File clipFile = new File(fileDir.getAbsolutePath(), clipFileName);
                String clipFilePath = clipFile.getAbsolutePath();
                ClipUtils.writeFile(clipFilePath, htmlContent);
                values.put("filepath", clipFileName);
            }
        }

        values.put("createdby", createdBy);

        Uri uri = null;
        try {
            uri = context.getContentResolver().insert(ClipContract.NOTE_URI, values);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The service is started explicitly by class name and receives the inserted row's URI
        // under the "uploaduri" extra.
        if (uri != null) {
            Intent intent = new Intent();
            intent.putExtra("uploaduri", uri);
            intent.setClassName("com.sollato.tablet",
                    "com.sollato.tablet.enclipper.UploadService");
            context.startService(intent);
        }
    }

    public static boolean isWebLink(Context ctx, String link) {
        if (TextUtils.isEmpty(link)) {
            return false;
        }
        if (link.equals(getAppName(ctx))) {
            return true;
        }
        final Uri uri = Uri.parse(link);
        if (uri != null) {
            final String pro = uri.getScheme();
            if (pro != null
                    && (pro.equalsIgnoreCase("http") || pro.equalsIgnoreCase("https"))) {
                return true;
            }
        }
        return false;
    }

    public static String getAppName(Context ctx) {
        return ctx.getString(R.string.manual_input);
    }

    /**
     * Works in a single pass, so existing entities are escaped again: "a<b&amp;" gives
     * "a&lt;b&amp;amp;". Empty input gives "".
     */
    public static String escapeHtml(String text) {
        final StringBuilder result = new StringBuilder();
        final StringCharacterIterator iterator = new StringCharacterIterator(text);
        char character = iterator.current();
        while (character != StringCharacterIterator.DONE) {
            if (character == '<') {
                result.append("&lt;");
            } else if (character == '>') {
                result.append("&gt;");
            } else if (character == '\"') {
                result.append("&quot;");
            } else if (character == '\'') {
                result.append("&#039;");
            } else if (character == '&') {
                result.append("&amp;");
            } else {
                result.append(character);
            }
            character = iterator.next();
        }
        return result.toString();
    }

    /**
     * Both branches open the same preferences file. From Honeycomb on, MODE_MULTI_PROCESS makes
     * reads recheck the file, so values written by another process are picked up.
     */
    public static SharedPreferences getPrefs(Context ctx) {
        if (ClipUtils.isHoneycombOrLater()) {
            return ctx.getSharedPreferences("evernote.preferences",
                    Context.MODE_MULTI_PROCESS);
        } else {
            return ctx.getSharedPreferences("evernote.preferences", Context.MODE_PRIVATE);
        }
    }

    /**
     * Saves the response into clipCache under the decimal hashCode of the URL, so the same URL
     * overwrites its earlier file; clipCache must already exist or the open fails. Returns {path,
     * mime type} only when the Content-Type starts with "image", and the file stays on disk
     * otherwise. Any exception, including one from a missing Content-Type, gives null.
     */
    public static final String[] downloadImage(final Context context, final String url) {
        // [0] is local path, [1] is mime type
        String[] resource = null;
        if (!TextUtils.isEmpty(url)) {
            String filename = String.valueOf(url.hashCode());
            File clipCacheDir = new File(context.getCacheDir(), "clipCache");
            File imageFile = new File(clipCacheDir, filename);
            HttpURLConnection conn = null;
            try {
                URL netUrl = new URL(url);
                conn = (HttpURLConnection) netUrl.openConnection();
                // Connecting and reading each time out after 30 seconds.
                conn.setConnectTimeout(30000);
                conn.setReadTimeout(30000);
                conn.setInstanceFollowRedirects(true);
                InputStream is = conn.getInputStream();
                try {
                    OutputStream os = new FileOutputStream(imageFile);
                    try {
                        copyStream(is, os);
                    } finally {
                        os.close();
                    }
                } finally {
                    is.close();
                }
                String contentType = conn.getContentType();
                if (contentType.toLowerCase().startsWith("image")) {
                    resource = new String[] {
                            imageFile.getAbsolutePath(), ""
                    };

                    // a PNG file header overrides the server's content type
                    BufferedInputStream bis = new BufferedInputStream(new FileInputStream(resource[0]));
                    // Pre-zeroed, so a file shorter than four bytes cannot match the signature
                    // check below.
                    byte[] bytes = new byte[] {0, 0, 0, 0};
                    bis.read(bytes, 0, 4);
                    bis.close();
                    // -119 is 0x89 as a signed byte. Together with 'P' (80), 'N' (78) and 'G'
                    // (71), these are the first four bytes of the PNG signature.
                    if (-119 == bytes[0] && 80 == bytes[1] && 78 == bytes[2]
                            && 71 == bytes[3]) {
                        resource[1] = "image/png";
                        Logger.info("enutils", "correct mimetype to " + resource[1]);
                    } else {
                        // Uses the raw header value, so any parameters after the type are kept.
                        resource[1] = conn.getContentType();
                        Logger.info("enutils", "mimetype is from content type," + resource[1]);
                    }
                } else {
                    Logger.error("enutils", "try to download image, server return invalid mimetyp=" + contentType);
                }
            } catch (Exception e) {
                e.printStackTrace();
                resource = null;
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
        return resource;
    }

    /**
     * mimeType is an image subtype of the form that group 1 of dataUriPattern gives, and "jpg" is
     * mapped to "image/jpeg". Every call writes the same file, base64image in clipCache, so each
     * decode overwrites the previous one. Invalid base64 or a missing clipCache directory is
     * caught and gives null.
     */
    public static final String[] decodeBase64Image(final Context context, String mimeType, String base64ImageData) {
        // [0] is local path, [1] is mime type
        String[] resource = null;
        if (!TextUtils.isEmpty(mimeType)
                && !TextUtils.isEmpty(base64ImageData)) {
            File clipCacheDir = new File(context.getCacheDir(),
                    "clipCache");
            File imageFile = new File(clipCacheDir, "base64image");
            try {
                byte[] array = Base64.decode(base64ImageData, Base64.DEFAULT);
                InputStream is = new ByteArrayInputStream(array);
                OutputStream os = new FileOutputStream(imageFile);
                try {
                    copyStream(is, os);
                } finally {
                    os.close();
                }
                is.close();
                resource = new String[] {
                        imageFile.getAbsolutePath(), "image/"
                                + (mimeType.equalsIgnoreCase("jpg") ? "jpeg" : mimeType)
                };
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return resource;
    }

    /**
     * Copies until end of stream and closes neither stream, so callers must close both. Read or
     * write errors are logged here and rethrown unchecked to the caller.
     */
    private static void copyStream(InputStream is, OutputStream os) {
        try {
            int bufferSize = 1024;
            byte[] buffer = new byte[bufferSize];
            while (true) {
                int bytesRead = is.read(buffer, 0, bufferSize);
                if (bytesRead == -1) {
                    break;
                }
                os.write(buffer, 0, bytesRead);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

}
