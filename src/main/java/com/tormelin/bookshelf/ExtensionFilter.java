/*
 * Accepts any file whose lowercased name ends with an entry of the list_file resource array, which
 * is read once at construction. An empty array accepts nothing.
 */
package com.tormelin.bookshelf;

import android.content.res.Resources;

import com.tormelin.ApplicationInit;
import com.fenlevel.swreader.R;

import java.io.File;
import java.io.FileFilter;

class ExtensionFilter implements FileFilter {
    private String[] extensions = null;

    ExtensionFilter() {
        Resources res = ApplicationInit.appContext.getResources();
        extensions = res.getStringArray(R.array.list_file);
    }

    @Override
    public boolean accept(File file) {
        boolean result = false;

        for (String extension : extensions) {
            // The name is not checked for existence or type, so a directory with a matching name
            // passes. Entries are not lowercased, so one containing capitals never matches.
            if (file.getName().toLowerCase().endsWith(extension)) {
                result = true;
                break;
            }
        }

        return result;
    }

}
