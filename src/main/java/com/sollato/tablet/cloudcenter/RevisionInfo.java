/*
 * Pairs a Drive revision with a title, which LoadListTask uses as the file id, and an optional
 * metadata string that takes precedence over the ".metadata" map.
 */
package com.sollato.tablet.cloudcenter;

import com.google.api.services.drive.model.Revision;

class RevisionInfo {

    public Revision revision;
    public String title;
    public String metaData;

}
