/*
 * Wraps a batch of bodies as an application/json HTTP entity whose content comes from
 * BookmarkBodyProducer and whose length is the size the stage tallied beforehand.
 */
package com.sollato.tablet.firefoxsync;

import java.util.ArrayList;

import org.apache.http.entity.EntityTemplate;

public class BookmarkUploadEntity extends EntityTemplate {
    final BookmarkUploadStage owner;

    private long contentLength;

    public BookmarkUploadEntity(BookmarkUploadStage owner, ArrayList bodies,
            long contentLength) {
        super(new BookmarkBodyProducer(owner, bodies));
        this.owner = owner;
        this.contentLength = contentLength;
        setContentType("application/json");
    }

    @Override
    public long getContentLength() {
        return contentLength;
    }

    @Override
    public boolean isRepeatable() {
        // Repeatable because the producer writes the same list of bodies again each time it is
        // asked.
        return true;
    }

}
