/*
 * Runnable that builds the folder listing for FileBrowserDialog and posts it to the browser's
 * handler, where FileListHandler displays it. isOpening is true while the listing is built.
 */
package com.tormelin.bookshelf;

import java.io.File;

/**
 * Lists one folder off the main thread. The result goes back as MSG_LIST_REFRESH.
 */
class FileListLoader implements Runnable {
    private final File folder;

    final FileBrowserDialog browser;

    FileListLoader(FileBrowserDialog browser, File folder) {
        this.browser = browser;
        this.folder = folder;
    }

    @Override
    public void run() {
        browser.isOpening = true;
        File[] files = null;
        if (browser.isSearchResult) {
            // Search results pass the browser's filterType to the helper, while ordinary browsing
            // passes -1.
            files = browser.helper.listFilesByFilter(folder, browser.filterType, browser.isSearchResult);
        } else {
            files = browser.helper.listFilesByFilter(folder, -1, browser.isSearchResult);
        }

        // A null listing becomes an empty array, so the handler's cast and showFiles always
        // receive a real array.
        if (files == null) {
            files = new File[0];
        }

        // The same array is kept in pendingFiles and sent as the message object.
        browser.pendingFiles = files;
        browser.handler.sendMessage(browser.handler.obtainMessage(FileBrowserDialog.MSG_LIST_REFRESH, files));
        browser.isOpening = false;
    }
}
