package com.tormelin.bookshelf;

import java.io.File;
import java.util.Comparator;

/**
 * Raw Comparator over File: any element that is not a File throws ClassCastException.
 */
public class FileComparator implements Comparator {
    @Override
    public int compare(Object first, Object second) {
        return compareFiles((File) first, (File) second);
    }

    // directories first, then case-insensitive by name
    public int compareFiles(File file1, File file2) {
        int ret = 0;
        if (file1.isDirectory())
            if (file2.isDirectory()){
                // Names differing only in case compare as 0, so their relative order depends on
                // the sort's stability.
                ret = file1.getName().compareToIgnoreCase(file2.getName());
                return ret;
            }else{
                ret = -1;
                return ret;
            }
        else
            if (file2.isDirectory()){
                ret = 1;
                return ret;
            }else{
                ret = file1.getName().compareToIgnoreCase(file2.getName());
                return ret;
            }
    }
}
