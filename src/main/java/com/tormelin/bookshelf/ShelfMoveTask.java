package com.tormelin.bookshelf;

import android.os.AsyncTask;

import com.tormelin.changdulib.util.StoragePath.ChapterPathResolver;
import com.tormelin.shelfcache.BookDao;
import com.tormelin.shelfcache.BookDataManager;
import com.tormelin.shelfcache.BookHistoryStore;
import com.tormelin.shelfcache.CategoryDao;
import com.tormelin.shelfcache.DownloadDao;

import java.io.File;
import java.util.List;

/**
 * Moves or copies a shelf item between oldFile and oldPath. It then rewrites stored paths in every
 * listener of a known DAO type.
 */
class ShelfMoveTask extends AsyncTask<Integer, Void, String> {
    private final String oldPath;

    private final File oldFile;

    private final String oldName;

    private final String newName;

    private final List listeners;

    private final boolean isCopy;

    ShelfMoveTask(String oldPath, File oldFile, String oldName, String newName, List listeners, boolean isCopy) {
        this.oldPath = oldPath;
        this.oldFile = oldFile;
        this.oldName = oldName;
        this.newName = newName;
        this.listeners = listeners;
        this.isCopy = isCopy;
    }

    @Override
    protected String doInBackground(Integer... s) {
        return moveInBackground(s);
    }

    protected String moveInBackground(Integer... s) {
        // The files are handled before any stored path is rewritten.
        BookFileHelper.moveBookFile(new File(oldPath), oldFile);
        BookFileHelper.refreshBookEntry(new File(oldPath), oldFile);

        // BookshelfManager gets the resolved forms of both names, while the listeners below get
        // the raw names.
        BookshelfManager.renamePath(ChapterPathResolver.resolvePath(oldName),
                ChapterPathResolver.resolvePath(newName));

        // First pass updates paths in BookDao listeners only. Null entries are skipped in both
        // passes.
        for (Object listener : listeners) {
            if (null == listener) {
                continue;
            }

            if (null != listener && listener instanceof BookDao) {
                ((BookDao) listener).updateBookPath(oldName, newName);
            }
        }
        // The shelf item at oldFile's path is deleted between the two passes.
        BookshelfManager.deleteItem(oldFile.getAbsolutePath());

        // Second pass: the flag passed is !isCopy, so it is true for a move.
        for (Object listener : listeners) {
            if (null == listener) {
                continue;
            }

            if (null != listener && listener instanceof BookDao) {
                ((BookDao) listener).updateBookPath(oldName, newName, !isCopy);
            } else if (null != listener && listener instanceof DownloadDao) {
                ((DownloadDao) listener).updateDownloadPath(oldName, newName, !isCopy);
            } else if (listener instanceof CategoryDao) {
                // A copy passes both directory paths with a trailing "/", for example "/x/a/" and
                // "/x/b/". A move passes them bare, with the category flag true.
                if (isCopy) {
                    BookDataManager.getInstance().renameEntry(oldFile.getAbsolutePath() + "/", oldPath + "/");
                    ((CategoryDao) listener).updateCategoryPath(oldFile.getAbsolutePath() + "/", oldPath + "/", false);
                } else {
                    BookDataManager.getInstance().renameEntry(oldFile.getAbsolutePath(), oldPath);
                    ((CategoryDao) listener).updateCategoryPath(oldFile.getAbsolutePath(), oldPath, true);
                }
            } else if (listener instanceof BookHistoryStore) {
                ((BookHistoryStore) listener).updateHistoryPath(oldName, newName, !isCopy);
                ((BookHistoryStore) listener).updateHistoryEntry(oldName, newName, !isCopy);
            }
        }
        // Always null: the result carries no status.
        return null;
    }
}
