/*
 * Worker thread that turns the dialog's selected row into a File, hands it with the bookmark,
 * history and note databases and the deleteSource choice to BookFileHelper.deleteBook, then posts
 * MSG_DELETE_DONE to the dialog's handler.
 */
package com.tormelin.bookshelf;

import com.tormelin.shelfcache.BookDataManager;

import java.io.File;

class DeleteTask extends Thread {
    final BrowserDeleteConfirmListener confirmListener;

    DeleteTask(BrowserDeleteConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    public void run() {
        String fullPath = null;
        FileBrowserDialog dialog = this.confirmListener.dialog;
        // Search rows carry full paths, while directory rows carry only a title, so that path is
        // rebuilt from currentDir.
        if (dialog.isSearchResult) {
            fullPath = dialog.items.get(dialog.selectedIndex).getPath();
        } else {
            String filename = dialog.items.get(dialog.selectedIndex).getTitle();
            fullPath = dialog.currentDir + "/" + filename;
        }
        File f = new File(fullPath);
        BookFileHelper.deleteBook(null, null, f, BookDataManager.getBookmarkDb(), BookDataManager.getHistoryDb(),
                BookDataManager.getNoteDb(), dialog.deleteSource);
        dialog.handler.sendEmptyMessage(FileBrowserDialog.MSG_DELETE_DONE);
    }
}
