/*
 * File filter that accepts any existing directory and any existing file whose name ends with one
 * of the list_file resource strings. Null or missing paths are rejected.
 */
package com.tormelin.bookshelf;

import android.content.Context;

import com.fenlevel.swreader.R;

import java.io.File;
import java.io.FileFilter;

public class ShelfFileFilter2 implements FileFilter {
    private String[] extensions;

    public ShelfFileFilter2(Context context) {
        extensions = context.getResources().getStringArray(R.array.list_file);
    }

    @Override
    public boolean accept(File pathname) {
        if (pathname != null && pathname.exists()) {
            if (pathname.isDirectory())
                return true;
            // Only the file name is lower-cased, so the listed suffixes must be lower-case to
            // match; with ".txt" listed, BOOK.TXT passes.
            String fileName = pathname.getName().toLowerCase();
            for (String ext : extensions) {
                if (fileName.endsWith(ext)) {
                    return true;
                }
            }
        }
        return false;
    }
}
