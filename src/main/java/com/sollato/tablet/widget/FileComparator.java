/*
 * Orders files for the picker list: directories come before regular files, and items of the same
 * kind are sorted by name.
 */
package com.sollato.tablet.widget;

import java.io.File;
import java.util.Comparator;

class FileComparator implements Comparator {
    final FileListAdapter adapter;

    FileComparator(FileListAdapter adapter) {
        this.adapter = adapter;
    }

    public int compare(Object file1, Object file2) {
        return compareFiles((File) file1, (File) file2);
    }

    public int compareFiles(File file1, File file2) {
        if (file1.isDirectory() && file2.isFile()) {
            return -1;
        } else if (file1.isFile() && file2.isDirectory()) {
            return 1;
        } else {
            // String.compareTo is case-sensitive, so "B" sorts before "a". Entries that are
            // neither a plain file nor a directory fall through to this name comparison as well.
            return file1.getName().compareTo(file2.getName());
        }
    }
}
