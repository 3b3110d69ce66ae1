/*
 * Calls BookshelfManager.notifyListener for one path, so updateFile can notify from a new thread.
 */
package com.tormelin.bookshelf;

class RefreshPathTask implements Runnable {

    private final String path;

    RefreshPathTask(String path) {
        this.path = path;
    }

    @Override
    public void run() {
        BookshelfManager.notifyListener(path);
    }
}
