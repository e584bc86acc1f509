/*
 * Runs the file-upload flow for web pages. openFileChooser stores the page's callback, picks
 * capture or picker intents from the accept type and capture hint, and starts one for a result.
 * When that activity returns, onActivityResult turns the result into one Uri and hands it to the
 * stored callback; the Uri comes from the returned data or from the photo file at cameraFilePath.
 * startChooserActivity falls back to a generic picker when nothing handles the chosen intent, and
 * flags this so that a cancel from that picker delivers nothing. openFileChooser must run before
 * onActivityResult, which calls the stored callback.
 */
package com.sollato.tablet.browser;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.widget.Toast;

import com.sollato.tablet.MainController;
import com.sollato.tablet.R;

import java.io.File;

public class FileUploadHandler {

    /**
     * Supplies the activity used to launch pickers, send the media-scanner broadcast and read
     * resources.
     */
    private MainController browser;
    /**
     * The page's callback; while it is set, openFileChooser ignores new requests.
     */
    private ValueCallback<Uri> uploadMessage;
    /**
     * Where the camera is asked to save a photo; it is rewritten each time an image-capture intent
     * is built, including inside the generic chooser.
     */
    private String cameraFilePath;
    /**
     * Set once onActivityResult has passed a value to the callback.
     */
    private boolean resultDelivered;
    /**
     * True while the generic fallback picker is in use, so that a cancel from it is swallowed
     * instead of delivered.
     */
    private boolean usingFallbackChooser;

    public FileUploadHandler(MainController browser) {
        this.browser = browser;
    }
    
    public boolean isResultDelivered() {
        return resultDelivered;
    }
    
    public void onActivityResult(int resultCode, Intent data) {
        // Only a cancelled fallback picker returns without calling the callback; any other cancel
        // falls through and delivers null.
        if (resultCode == Activity.RESULT_CANCELED && usingFallbackChooser) {
            // The fallback chooser was cancelled; deliver nothing.
            usingFallbackChooser = false;
            return;
        }
        Uri result = null;
        if (data != null && resultCode == Activity.RESULT_OK) {
            result = data.getData();
        }
        // With RESULT_OK and no intent back, this is the capture that was told to write to
        // cameraFilePath through EXTRA_OUTPUT; the file is used only if it exists, otherwise null
        // is delivered.
        if (result == null && data == null && resultCode == Activity.RESULT_OK) {
            final File cameraFile = new File(cameraFilePath);
            if (cameraFile.exists()) {
                result = Uri.fromFile(cameraFile);

                // Broadcast to the media scanner that we have a new photo
                // so it will be added into the gallery for the user.
                browser.getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
            }
        }
        // result can be null here, for example after a cancel from a non-fallback chooser or when
        // the camera file is missing.
        uploadMessage.onReceiveValue(result);
        
        resultDelivered = true;
        usingFallbackChooser = false;
    }
 
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        if (uploadMessage != null) {
            return;
        }
            
        uploadMessage = uploadMsg;
        String[] types = acceptType.split(";");
        String mimeType = types[0];
        String capture_val = "filesystem";
        // A non-empty capture argument overrides the default "filesystem".
        if (capture.length() > 0) {
            capture_val = capture;
        }
        if (capture.equals("filesystem")) {
            for (String type : types) {
                String [] split_type = type.split("=");
                if (split_type.length == 2 && "capture".equals(split_type[0])) {
                    capture_val = split_type[1];
                }
            }
        }
        // Cleared so a path from an earlier request is not reused; only building an image-capture
        // intent sets it again.
        cameraFilePath = null;
        // For image, video and audio, a matching capture value launches that capture intent alone.
        // Otherwise a chooser offers the capture plus a picker of the same MIME type. Any other
        // type gets the generic chooser.
        if (mimeType.equals("image/*")) {
            if (capture_val.equals("camera")) {
                startChooserActivity(createImageCaptureIntent());
            } else {
                Intent chooser = createChooserIntent(createImageCaptureIntent());
                chooser.putExtra(Intent.EXTRA_INTENT, createGetContentIntent("image/*"));
                startChooserActivity(chooser);
            }
        } else if (mimeType.equals("video/*")) {
            if (capture_val.equals("camcorder")) {
                startChooserActivity(createVideoCaptureIntent());
            } else {
                Intent chooser = createChooserIntent(createVideoCaptureIntent());
                chooser.putExtra(Intent.EXTRA_INTENT, createGetContentIntent("video/*"));
                startChooserActivity(chooser);
            }
        } else if (mimeType.equals("audio/*")) {
            if (capture_val.equals("microphone")) {
                startChooserActivity(createAudioCaptureIntent());
            } else {
                Intent chooser = createChooserIntent(createAudioCaptureIntent());
                chooser.putExtra(Intent.EXTRA_INTENT, createGetContentIntent("audio/*"));
                startChooserActivity(chooser);
            }
        } else {
            startChooserActivity(createContentChooserIntent());
        }
    }
    
    // Start an activity. Fall back to the generic file chooser if the requested capture activity can't be launched.
    private void startChooserActivity(Intent chooserIntent) {
        try {
            browser.getActivity().startActivityForResult(chooserIntent, 5);
        } catch (ActivityNotFoundException e) {
            try {
                // The flag is set before the launch so that a cancel from this picker is not
                // delivered as null.
                usingFallbackChooser = true;
                browser.getActivity().startActivityForResult(createContentChooserIntent(), 5);
            } catch (ActivityNotFoundException ee) {
                // Nothing can handle ACTION_GET_CONTENT! Bail
                Toast.makeText(browser.getActivity(), R.string.file_chooser_unavailable, Toast.LENGTH_LONG).show();
            }
        }
    }

    private Intent createContentChooserIntent() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        
        // The three capture intents appear as extra choices beside the any-type picker; building
        // the image intent also assigns a fresh cameraFilePath.
        Intent chooser = createChooserIntent(new Intent[]{
                createImageCaptureIntent(),
                createVideoCaptureIntent(),
                createAudioCaptureIntent()
                });
        chooser.putExtra(Intent.EXTRA_INTENT, i);
        
        return chooser;
    }
    
    private Intent createChooserIntent(Intent... intents) {
        Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
        // Every chooser gets the same localized title.
        chooser.putExtra(Intent.EXTRA_TITLE, browser.getActivity().getResources().getString(R.string.choose_upload));
        return chooser;
    }

    private Intent createGetContentIntent(String mimeType) {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType(mimeType);
        
        return i;
    }
    
    private Intent createImageCaptureIntent() {
        Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Create the File where the photo should go
        File externalDataDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM);
        File cameraDataDir = new File(externalDataDir.getAbsolutePath() +
                File.separator + "browser-photos");
        cameraDataDir.mkdirs();
        // The file is named after System.currentTimeMillis() with a .jpg suffix, so each build
        // gives a new path.
        cameraFilePath = cameraDataDir.getAbsolutePath() + File.separator +
                System.currentTimeMillis() + ".jpg";
                
        // EXTRA_OUTPUT makes the capture write to this file, which is why onActivityResult looks
        // at cameraFilePath when no data intent comes back.
        intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraFilePath)));
        
        return intentCamera;
    }
    
    private Intent createVideoCaptureIntent() {
        return new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
    }

    private Intent createAudioCaptureIntent() {
        return new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
    }    
}
