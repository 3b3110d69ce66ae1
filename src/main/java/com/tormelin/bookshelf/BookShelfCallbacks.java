/*
 * Receives edit-panel events for the bookshelf and routes them to the owning activity and the file
 * helpers, clearing cached shelf data where a file changes. A moved file or a new folder is not
 * refreshed at once; a handler runs the refresh about 300 ms later.
 */
package com.tormelin.bookshelf;

import android.os.Handler;
import android.view.View;

import java.io.File;

    class BookShelfCallbacks implements ShelfEditPanel.EditPanelListener {
        final BookShelfActivity owner;

        BookShelfCallbacks(BookShelfActivity activity) {
            owner = activity;
        }

        @Override
        public void onCoverChanged(File file, int type) {
            ShelfCache.invalidate(file);
            // A type of 0 or more is saved as its decimal text, so 3 becomes "3"; a negative type
            // resets the cover with an empty value.
            if (type >= 0) {
                ShelfFileHelper.setCover(file, 2, Integer.toString(type), owner.mBookDao);
            } else {
                ShelfFileHelper.setCover(file, 0, "", owner.mBookDao);
            }
        }

        @Override
        public boolean onRenameRequested(View editText, String name) {
            return owner.renameItem(editText, name);
        }

        @Override
        public void onDeleteFile(File selectedBook) {
            if (selectedBook != null) {
                BookFileHelper.deleteBook(null, null, selectedBook, owner.mBookDao, owner.mHistoryDao, owner.mBookRepository, true);
            }
        }

        @Override
        public void onViewAction(View view) {
        }

        @Override
        public void onFileMoved(File file) {
            Handler h = new DelayedRefreshHandler(this, file);
            h.sendEmptyMessageDelayed(0, 300L);
        }
    }
