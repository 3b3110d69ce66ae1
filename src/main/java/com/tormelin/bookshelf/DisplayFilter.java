/*
 * Adapts a ShelfFileFilter to FileFilter: a file is accepted only when its check returns
 * NeedDisplay.
 */
package com.tormelin.bookshelf;

import java.io.File;
import java.io.FileFilter;

class DisplayFilter implements FileFilter {
    private final ShelfFileFilter rules;

    DisplayFilter(ShelfFileFilter rules) {
        this.rules = rules;
    }

    @Override
    public boolean accept(File pathname) {
        return ShelfFileFilter.FilterResult.NeedDisplay == rules.check(pathname);
    }
}
