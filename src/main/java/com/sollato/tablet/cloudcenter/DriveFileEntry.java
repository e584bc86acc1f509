package com.sollato.tablet.cloudcenter;

/**
 * A restore request queued on DataService's handler: the revision's ids, null for the newest,
 * and whether it is an automatic restore.
 */
public class DriveFileEntry {
    public boolean auto;
    public String fileId;
    public String revisionId;
}
