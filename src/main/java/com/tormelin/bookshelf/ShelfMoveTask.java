/*
 * The doInBackground method delegates to moveInBackground and returns null. The disk work comes
 * first: moveBookFile and refreshBookEntry act on targetPath and oldFile, then BookshelfManager
 * renames the resolved fromPath to toPath. BookDao listeners are updated twice, once with the
 * two-argument updateBookPath before oldFile's shelf item is deleted and once afterwards with the
 * move flag.
 */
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
 * Moves or copies a shelf item between oldFile and targetPath. It then rewrites stored paths in every
 * listener of a known DAO type.
 */
class ShelfMoveTask extends AsyncTask<Integer, Void, String> {
    private final String targetPath;

    private final File oldFile;

    private final String fromPath;

    private final String toPath;

    private final List listeners;

    private final boolean isCopy;

    ShelfMoveTask(String targetPath, File oldFile, String fromPath, String toPath, List listeners, boolean isCopy) {
        this.targetPath = targetPath;
        this.oldFile = oldFile;
        this.fromPath = fromPath;
        this.toPath = toPath;
        this.listeners = listeners;
        this.isCopy = isCopy;
    }

    @Override
    protected String doInBackground(Integer... s) {
        return moveInBackground(s);
    }

    protected String moveInBackground(Integer... s) {
        BookFileHelper.moveBookFile(new File(targetPath), oldFile);
        BookFileHelper.refreshBookEntry(new File(targetPath), oldFile);

        BookshelfManager.renamePath(ChapterPathResolver.resolvePath(fromPath),
                ChapterPathResolver.resolvePath(toPath));

        // Null entries are skipped, and only BookDao listeners are touched in this first pass.
        for (Object listener : listeners) {
            if (null == listener) {
                continue;
            }

            if (null != listener && listener instanceof BookDao) {
                ((BookDao) listener).updateBookPath(fromPath, toPath);
            }
        }
        BookshelfManager.deleteItem(oldFile.getAbsolutePath());

        for (Object listener : listeners) {
            if (null == listener) {
                continue;
            }

            // In the second pass each listener takes only the first matching branch. The third
            // argument is !isCopy, which is true for a move and false for a copy.
            if (null != listener && listener instanceof BookDao) {
                ((BookDao) listener).updateBookPath(fromPath, toPath, !isCopy);
            } else if (null != listener && listener instanceof DownloadDao) {
                ((DownloadDao) listener).updateDownloadPath(fromPath, toPath, !isCopy);
            } else if (listener instanceof CategoryDao) {
                // When copying, category paths get a trailing slash and are passed with false, so
                // /sd/books/A becomes /sd/books/A/ mapped to targetPath plus a slash. When moving,
                // the bare paths are passed with true.
                if (isCopy) {
                    BookDataManager.getInstance().renameEntry(oldFile.getAbsolutePath() + "/", targetPath + "/");
                    ((CategoryDao) listener).updateCategoryPath(oldFile.getAbsolutePath() + "/", targetPath + "/", false);
                } else {
                    BookDataManager.getInstance().renameEntry(oldFile.getAbsolutePath(), targetPath);
                    ((CategoryDao) listener).updateCategoryPath(oldFile.getAbsolutePath(), targetPath, true);
                }
            } else if (listener instanceof BookHistoryStore) {
                ((BookHistoryStore) listener).updateHistoryPath(fromPath, toPath, !isCopy);
                ((BookHistoryStore) listener).updateHistoryEntry(fromPath, toPath, !isCopy);
            }
        }
        return null;
    }
}
