package com.sollato.tablet.cloudcenter;

/**
 * Data holder for one Drive entry's ids and folder flag.
 */
public class DriveFileEntry {
    public boolean isFolder;
    public String fileId;
    public String revisionId;
}
