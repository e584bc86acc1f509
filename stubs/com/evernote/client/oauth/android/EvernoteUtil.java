// Stand-in for com.evernote.client.oauth.android.EvernoteUtil of the Evernote Android SDK 1.0
// (an apklib, served by no registry as a jar): the two helpers the clipper uses.
package com.evernote.client.oauth.android;

import com.evernote.edam.type.Resource;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class EvernoteUtil {

    /**
     * The MD5 of the stream's bytes, which is how the note service names a resource body.
     */
    public static byte[] hash(InputStream in) throws IOException {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                md5.update(buffer, 0, n);
            }
            return md5.digest();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The ENML tag that shows the resource in a note body.
     */
    public static String createEnMediaTag(Resource resource) {
        StringBuilder hex = new StringBuilder();
        for (byte b : resource.getData().getBodyHash()) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return "<en-media type=\"" + resource.getMime() + "\" hash=\"" + hex + "\"/>";
    }
}
