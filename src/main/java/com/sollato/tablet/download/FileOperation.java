package com.sollato.tablet.download;

// helper class for storing file operation info
// type: 1 = create folder, 2 = rename, 3 = delete
class FileOperation {
    /**
     * 0 matches no case in FileOperationTask, so an operation whose type is never set ends as a
     * failure.
     */
    int type = 0;
    String currentPath = null;
    String sourceName = null;
    String targetName = null;
}
