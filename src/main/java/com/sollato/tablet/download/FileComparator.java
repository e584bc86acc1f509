/*
 * Orders files so that directories come first, then sorts by name.
 */
package com.sollato.tablet.download;

import java.io.File;
import java.util.Comparator;

class FileComparator implements Comparator {
    final FileListLoader fileListLoader;
    
    FileComparator(FileListLoader fileListLoader) {
        this.fileListLoader = fileListLoader;
    }
    
    @Override
    public int compare(Object obj1, Object obj2) {
        return compareFiles((File)obj1, (File)obj2);
    }
    
    public int compareFiles(File f1, File f2) {
        if (f1.isDirectory() && f2.isFile()) {
            return -1;  // Directories before files
        } else if (f1.isFile() && f2.isDirectory()) {
            return 1;
        } else {
            // Reached when both entries are directories, both are files, or either is neither.
            // String.compareTo is case-sensitive, so "Zoo" sorts before "apple".
            return f1.getName().compareTo(f2.getName());
        }
    }
}
