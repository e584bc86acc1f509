package com.sollato.tablet.download;

import java.util.ArrayList;

/**
 * What FileListLoader delivers: the folder actually listed (it may have fallen back to the storage
 * root) and its entries, directories first.
 */
public class FileListResult {
    public String path;
    public ArrayList<FileEntry> files;
}
