/*
 * Uploads the most recently modified saved clip as a note in the background, then stops the owning
 * service. It reads that row, builds an ENML note from the stored title, notebook, tags, source
 * URL, text and a cached HTML file, adds the largest image on the page as a thumbnail resource,
 * and sends the note through the session's note store. A failed send opens a reupload screen with
 * an error code. The result is 0 on success, 2 when not logged in, 3 when the intent is null, 4
 * when reading or building fails, and 5 when the note store call fails.
 */
package com.sollato.tablet.enclipper;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.sollato.tablet.R;
import com.sollato.tablet.util.Logger;
import com.evernote.client.conn.mobile.FileData;
import com.evernote.client.oauth.android.EvernoteUtil;
import com.evernote.edam.error.EDAMNotFoundException;
import com.evernote.edam.error.EDAMSystemException;
import com.evernote.edam.error.EDAMUserException;
import com.evernote.edam.type.Note;
import com.evernote.edam.type.NoteAttributes;
import com.evernote.edam.type.Resource;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.regex.Matcher;

class UploadTask extends AsyncTask<Intent, Integer, Integer> {
    final UploadService service;

    UploadTask(UploadService service) {
        this.service = service;
    }

    @Override
    protected Integer doInBackground(Intent... params) {
        return uploadNote(params);
    }

    @Override
    protected void onPostExecute(Integer result) {
        handleResult(result);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        handleProgress(values);
    }

    protected Integer uploadNote(Intent... params) {
        // Starts at 3, and that value survives only when the user is logged in but the first
        // intent is null.
        int result = 3;

        if (service.session.isLoggedIn()) {
            if (params[0] != null) {
                Cursor cursor = null;
                try {
                    // Empty selection and a sort order ending in LIMIT 1, so only the newest row
                    // by modified time comes back.
                    cursor = service.getContentResolver().query(ClipContract.NOTE_URI, ClipContract.NOTE_COLUMNS,
                            null, null, "modified DESC LIMIT 1");
                    if (cursor.moveToFirst()) {
                        // Columns are read by position, so these indexes must follow the order of
                        // ClipContract.NOTE_COLUMNS.
                        String title = cursor.getString(1);
                        String notebookGuid = cursor.getString(2);
                        String tags = cursor.getString(3);
                        String url = cursor.getString(4);
                        String content = cursor.getString(5);
                        String thumbnail = cursor.getString(6);
                        int clipType = cursor.getInt(11);
    
                        if (TextUtils.isEmpty(title))
                            title = service.getString(R.string.untitled_page);
    
                        if (!TextUtils.isEmpty(thumbnail)) {
                            // The stored value is a file name; it becomes an absolute path under
                            // the cache's clipCache directory, and createNote reads that file as
                            // the page HTML.
                            File clipCacheDir = new File(service.getCacheDir(),
                                    "clipCache");
                            thumbnail = (new File(clipCacheDir.getAbsolutePath(), thumbnail))
                                    .getAbsolutePath();
                        }
    
                        result = createNote(title, notebookGuid, tags, url, content, thumbnail,
                                clipType);
                    } else {
                        // An empty result is turned into an exception so that it reaches the catch
                        // below and gives result 4.
                        throw new IllegalArgumentException("No upload task");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception, whether from the query, the row reads or from createNote,
                    // becomes result 4.
                    result = 4;
                }

                if (cursor != null)
                    cursor.close();

                // The cache is cleared only on success, so the cached clip files are kept after a
                // failed upload.
                if (result == 0) {
                    Logger.info("upsvr", "upload success, trim cached data");
                    ClipUtils.clearCache(service);
                } else {
                    Logger.info("upsvr", "upload failed, skip to trim cache");
                }
            }
        } else {
            result = 2;
        }

        return result;
    }

    /**
     * Builds the note and sends it. It returns 0 on success or 5 when creating the note store or
     * the note throws; exceptions thrown earlier, while building, propagate to uploadNote and
     * become 4.
     */
    private int createNote(String title, String notebookGuid, String tags, String url,
            String content, String thumbnail, int clipType) {
        Note note = new Note();

        note.setTitle(title);
        note.setNotebookGuid(notebookGuid);
        // The stored tag string is split on commas into separate tag names.
        note.setTagNames(ClipUtils.splitCommas(tags));

        // Source attributes are set only when a URL was stored, and they mark the note as a web
        // clip.
        if (!TextUtils.isEmpty(url)) {
            NoteAttributes attributes = new NoteAttributes();
            attributes.setSourceURL(url);
            attributes.setSource("web.clip");

            note.setAttributes(attributes);
        }

        String htmlContent = null;
        if (null != thumbnail) {
            htmlContent = ClipUtils.readFile(thumbnail);
        }

        // Purifying runs only on non-empty text; otherwise the HTML stays null or empty, and the
        // body part becomes an empty string below.
        if (!TextUtils.isEmpty(htmlContent)) {
            htmlContent = ClipHtmlFilter.purify(htmlContent);
        }

        // The thumbnail is chosen from the purified HTML, so empty HTML gives a null URL and no
        // resource.
        String imgUrl = chooseThumbnail(htmlContent);
        Resource resource = createThumbnailResource(imgUrl);

        if (resource != null) {
            Logger.info("upsvr", "add thumbnail resource");
            note.addToResources(resource);
        }

        // The body follows the declaration, doctype and en-note root in this order: the text
        // header, then the page HTML, then the thumbnail media tag, then the closing tag.
        String ennote_firstpart = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\">" + "<en-note>";
        String ennote_lastpart = "</en-note>";
        String contenthtml = (htmlContent == null ? "" : htmlContent);
        String mediatag = composeMediaTag(resource);
        String contentheader = composeContentHeader(content);
        String noteText = ennote_firstpart + contentheader + contenthtml + mediatag + ennote_lastpart;

        note.setContent(noteText);

        int result = 0;
        Exception exception = null;
        try {
            // The note store client is created once and kept on the service, so later sends reuse
            // it.
            if (service.noteStoreClient == null)
                service.noteStoreClient = service.session.createNoteStore();

            service.noteStoreClient.createNote(service.session.getAuthToken(), note);
            result = 0;
        } catch (Exception e) {
            e.printStackTrace();
            // The exception is kept because launchReupload runs on both paths but acts only when
            // the exception is non-null.
            exception = e;
            result = 5;
        }
        // if create failed, then launch reupload activity for user tell reason
        launchReupload(exception);
        
        Logger.info("upsvr", "upload note finished, send umeng event");

        return result;
    }

    /**
     * Returns an empty string for null text; otherwise returns a titled block holding the
     * HTML-escaped text followed by a rule, so the text shows literally rather than as markup.
     */
    private String composeContentHeader(String clipContent) {
        String clipTitle = "";
        if (clipContent != null) {
            clipTitle = "<div>"
                    + " <h2>" + service.getString(R.string.clip_content) + "</h2>"
                    + "</div>"
                    + " <div>"
                    + ClipUtils.escapeHtml(clipContent) + "</div>"
                    + " <hr />";
        }
        return clipTitle;
    }

    /**
     * Null or empty content returns null without scanning; otherwise the largest image found in
     * the HTML is used, or null when none is picked.
     */
    private String chooseThumbnail(String content) {
        Logger.info("upsvr", "choose thumbnail for content");
        String imgurl = null;
        if (TextUtils.isEmpty(content)) {
            return imgurl;
        } else {
            // find all the images on the page and select one as thumbnail,
            // null if there is no suitable image
            ClipImage clipImage = ClipHtmlFilter.pickLargestImage(ClipHtmlFilter.findClipImages(content));

            if (clipImage != null) {
                imgurl = clipImage.imageUrl;
            } else {
                Logger.info("upsvr", "choose thumbnail failed!!!");
            }
        }
        return imgurl;
    }

    /**
     * Returns null unless the URL passes isWebUrl and yields a saved image file. URLs starting
     * with http are downloaded, data URIs are decoded from base64, and any other scheme is
     * skipped.
     */
    private Resource createThumbnailResource(String imgUrl) {
        Logger.info("upsvr", "create thumbnail resource");
        Resource resource = null;

        if (!TextUtils.isEmpty(imgUrl)) {
            if (ClipUtils.isWebUrl(imgUrl)) {
                String[] img = null;
                if (imgUrl.startsWith("http") || imgUrl.startsWith("https")) {
                    Logger.info("upsvr", "download file as thumbnail, url=" + imgUrl);
                    img = ClipUtils.downloadImage(service, imgUrl);
                } else if (imgUrl.startsWith("data")) {
                    // match the url to inline base64  image data
                    Matcher m = ClipUtils.dataUriPattern.matcher(imgUrl);
                    // Group 1 of dataUriPattern is used as the MIME type and group 2 as the base64
                    // payload.
                    if (m.matches()) {
                        Logger.info("upsvr", "decode base64 inline image");
                        String mime = m.group(1);
                        String encoded = m.group(2);
                        img = ClipUtils.decodeBase64Image(service, mime, encoded);
                    } else {
                        Logger.warn("upsvr", "url matched, but schema not match, skip");
                        return resource;
                    }
                } else {
                    Logger.warn("upsvr", "url matched, but schema not match, skip");
                    return resource;
                }
                
                // Both helpers' results are read as a two-element array, with index 0 the saved
                // file path and index 1 the MIME type; any other shape gives no resource.
                if(img != null && 2 == img.length) {
                    Logger.info("upsvr", "saved img is " + img[1] + ", to " + img[0]);
                    // Read the file and compute its hash
                    if (!TextUtils.isEmpty(img[0])) {
                        try {
                            InputStream is = new BufferedInputStream(new FileInputStream(img[0]));
                            // The hash of the file's bytes and the file itself go into FileData,
                            // which becomes the resource data with the saved MIME type.
                            byte[] attachment = EvernoteUtil.hash(is);
                            is.close();

                            // Create a new Data object to contain the file contents
                            FileData data = new FileData(attachment, new File(img[0]));

                            // Create a new Resource
                            resource = new Resource();
                            resource.setData(data);
                            resource.setMime(img[1]);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A read or hash failure drops the thumbnail but lets the note upload
                            // continue without it.
                            resource = null;
                        }
                    }
                } else {
                    Logger.info("upsvr", "convert thumbnail failed");
                }
            } else {
                Logger.warn("upsvr", "no matched pattern for url, skip");
            }
        }

        return resource;
    }

    /**
     * Wraps the resource's en-media tag in a block-display div; with no resource, an empty string
     * is returned and nothing is added to the body.
     */
    private String composeMediaTag(Resource resourceImg) {
        Logger.info("upsvr", "compose resource");
        String mediatag = "";
        if (resourceImg != null) {
            mediatag = new StringBuilder().append("<div style=\"display:block;\">")
                .append(EvernoteUtil.createEnMediaTag(resourceImg)).append("</div>").toString();
        }
        return mediatag;
    }

    /**
     * Does nothing after a successful send. Otherwise it maps the exception to an
     * EvernoteErrorCode, defaulting to UNKNOWN, and starts the reupload activity with that code's
     * enum name.
     */
    private void launchReupload(Exception exception) {
        Logger.info("upsvr", "launch reupload activity if needed");
        if(exception != null) {
            Logger.info("upsvr", "launch reupload for error=" + exception.toString());
            EvernoteErrorCode err = EvernoteErrorCode.UNKNOWN;
            if(exception instanceof EDAMUserException) {
                EDAMUserException userExcept = (EDAMUserException) exception;
                // Only these four user error codes get their own value; any other code stays
                // UNKNOWN.
                switch(userExcept.getErrorCode()) {
                case QUOTA_REACHED:
                    err = EvernoteErrorCode.QUOTA_REACHED;
                    break;
                case INVALID_AUTH:
                    err = EvernoteErrorCode.INVALID_AUTH;
                    break;
                case AUTH_EXPIRED:
                    err = EvernoteErrorCode.AUTH_EXPIRED;
                    break;
                case BAD_DATA_FORMAT:
                    err = EvernoteErrorCode.BAD_DATA_FORMAT;
                    break;
                default:
                    break;
                }
            } else if(exception instanceof EDAMSystemException) {
                // System exceptions keep the UNKNOWN code.
                ;
            } else if(exception instanceof EDAMNotFoundException) {
                EDAMNotFoundException exept = (EDAMNotFoundException) exception;
                if(exept.isSetIdentifier()) {
                    String identifier = exept.getIdentifier();
                    // Only a missing notebook is recognized, and it also clears the saved notebook
                    // choice; any other identifier stays UNKNOWN.
                    if(identifier.equals("Note.notebookGuid")) {
                        err = EvernoteErrorCode.NOTEBOOK_NOT_FOUND;
                        Logger.warn("upsvr", "notebook not found. clear selected notebook in preference");
                        NotebookPrefs.getInstance().clearSelectedNotebook(service);
                    }
                    
                }
            }
            
            Intent startIntent = new Intent();
            startIntent.setClassName(service.getPackageName(),
                    "com.sollato.tablet.enclipper.ReUploadActivity");
            // Starting an activity from a service context requires FLAG_ACTIVITY_NEW_TASK, because
            // there is no calling activity's task to join.
            startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            
            // The enum name is sent as a string, so a missing notebook arrives as
            // "NOTEBOOK_NOT_FOUND" in the reupload_error_code extra.
            String errCode = err.name(); 
            Logger.info("upsvr", "convert err=" + err + " to string code=" + errCode);
            startIntent.putExtra("reupload_error_code", errCode);
            
            service.startActivity(startIntent);
        }
    }

    /**
     * Runs on the UI thread after the upload. Only a 0 result shows the success toast, and the
     * service is stopped whatever the result.
     */
    protected void handleResult(Integer result) {
        super.onPostExecute(result);
        Logger.info("upsvr", "UploadService.onPostExecute, result=" + result);

        if (result == 0) {
            ClipUtils.showToast(service, R.string.toast_upload_success);
        }

        service.stopSelf();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    protected void handleProgress(Integer... values) {
        super.onProgressUpdate(values);
    }
}
