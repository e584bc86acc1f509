// Stand-in for com.evernote.client.conn.mobile.FileData of the Evernote Android SDK 1.0 (an
// apklib, served by no registry as a jar): resource data whose body is a file's content.
package com.evernote.client.conn.mobile;

import com.evernote.edam.type.Data;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileData extends Data {

    public FileData(byte[] bodyHash, File file) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                body.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        setBodyHash(bodyHash);
        setBody(body.toByteArray());
        setSize(body.size());
    }
}
