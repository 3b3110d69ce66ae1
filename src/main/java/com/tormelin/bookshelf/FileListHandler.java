package com.tormelin.bookshelf;

import android.os.Handler;
import android.os.Message;

import com.tormelin.changdulib.util.StoragePath.ChapterPathResolver;

import java.io.File;

/**
 * Main-thread side of the file browser. MSG_DELETE_DONE reloads the books directory in absolute
 * mode, or currentDir otherwise. MSG_LIST_REFRESH carries the File[] from FileListLoader.
 */
class FileListHandler extends Handler {
        final FileBrowserDialog browser;

        FileListHandler(FileBrowserDialog browser) {
            this.browser = browser;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FileBrowserDialog.MSG_DELETE_DONE:
                    browser.openFile(browser.isSearchResult ?
                            new File(ChapterPathResolver.booksDirectory) : browser.currentDir);
                    break;
                case FileBrowserDialog.MSG_LIST_REFRESH:
                    // loading is cleared here as well as in the loader, so it ends false whichever
                    // side runs last.
                    browser.isOpening = false;
                    browser.showFiles((File[]) msg.obj);
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }
