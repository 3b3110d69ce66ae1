/*
 * Raw Comparator for sorting file listings. The compare method casts both arguments to File, so
 * any other element type throws ClassCastException.
 */
package com.tormelin.bookshelf;

import java.io.File;
import java.util.Comparator;

public class FileComparator implements Comparator {
    @Override
    public int compare(Object first, Object second) {
        return compareFiles((File) first, (File) second);
    }

    // directories first, then case-insensitive by name
    public int compareFiles(File file1, File file2) {
        // Example: directory "b", file "A.txt" and directory "a" sort as "a", "b", "A.txt",
        // because a file against a directory always gives 1.
        if (file1.isDirectory())
            if (file2.isDirectory()){
                return file1.getName().compareToIgnoreCase(file2.getName());
            }else{
                return -1;
            }
        else
            if (file2.isDirectory()){
                return 1;
            }else{
                return file1.getName().compareToIgnoreCase(file2.getName());
            }
    }
}
