/*
 * Streams a batch of encrypted record bodies as one JSON array, joining them with the framing
 * bytes that BookmarkUploadStage sets in onStart, which must run first.
 */
package com.sollato.tablet.firefoxsync;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import org.apache.http.entity.ContentProducer;

public class BookmarkBodyProducer implements ContentProducer {
    final BookmarkUploadStage owner;
    ArrayList<byte[]> bodies;

    public BookmarkBodyProducer(BookmarkUploadStage owner, ArrayList bodies) {
        this.owner = owner;
        this.bodies = bodies;
    }

    public void writeTo(OutputStream stream) throws IOException {
        int count = bodies.size();
        stream.write(BookmarkUploadStage.arrayOpen);
        // Needs at least one body, since an empty list fails at get(0); the stage only builds an
        // entity when bodies are pending.
        stream.write(bodies.get(0));
        for (int i = 1; i < count; i++) {
            stream.write(BookmarkUploadStage.itemSeparator);
            stream.write(bodies.get(i));
        }
        stream.write(BookmarkUploadStage.arrayClose);
    }

}
