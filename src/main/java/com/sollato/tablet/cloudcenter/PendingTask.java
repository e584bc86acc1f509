package com.sollato.tablet.cloudcenter;

/**
 * A backup or restore queued in DataService while another task runs. action is one of DataService's
 * ACTION_* values; the ids are those of the revision a restore asked for, null for the newest.
 */
class PendingTask {
    int action;
    String fileId;
    String revisionId;
}
