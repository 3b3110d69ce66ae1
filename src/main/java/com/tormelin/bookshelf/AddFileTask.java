/*
 * Background job that records one newly seen file on the shelf. Under the lock on the shared
 * database helper, it builds the item with the given path and time. The item is marked NEW if the
 * display filter accepts the file and NONE otherwise, and is then saved.
 */
package com.tormelin.bookshelf;

import java.io.File;

class AddFileTask implements Runnable {
    private final String path;
    private final long timestamp;
    private final File file;

    AddFileTask(String path, long timestamp, File file) {
        this.path = path;
        this.timestamp = timestamp;
        this.file = file;
    }

    @Override
    public void run() {
        synchronized (BookshelfManager.dbHelper) {
            // 在后台线程中判断显示状态并保存
            BookshelfManager.ItemState state = BookshelfManager.getDisplayFilter().accept(this.file) ? BookshelfManager.ItemState.NEW : BookshelfManager.ItemState.NONE;
            BookshelfManager.BookItem item = BookshelfManager.createItem(this.path, this.timestamp, state);
            BookshelfManager.dbHelper.saveItem(item);
        }
    }
}
