/*
 * Accepts existing directories unless their absolute path begins with one of the bookShelfFilter
 * resource entries resolved to an absolute path. The list is read once, when the filter is
 * constructed.
 */
package com.tormelin.bookshelf;

import android.content.res.Resources;

import com.tormelin.ApplicationInit;
import com.tormelin.changdulib.util.StoragePath.ChapterPathResolver;
import com.fenlevel.swreader.R;

import java.io.File;
import java.io.FileFilter;

/**
 * 只接受不在排除列表中的文件夹
 */
class DirectoryFilter implements FileFilter {
    private String excludeFolder[] = null;

    DirectoryFilter() {
        Resources res = ApplicationInit.appContext.getResources();
        excludeFolder = res.getStringArray(R.array.bookShelfFilter);
    }

    @Override
    public boolean accept(File file) {
        boolean result = file != null && file.exists() && file.isDirectory();

        if (result) {
            for (String exclude : excludeFolder) {
                // This is a plain prefix test, so excluding "/x/a" also rejects "/x/ab".
                if (file.getAbsolutePath().startsWith(ChapterPathResolver.getAbsolutePath(exclude))) {
                    result = false;
                    break;
                }
            }
        }

        return result;
    }
}
