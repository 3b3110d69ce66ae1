package com.tormelin.bookshelf;

import android.os.Handler;
import android.os.Message;

import com.tormelin.changdulib.util.StoragePath.ChapterPathResolver;

import java.io.File;

/**
 * Main-thread side of the file browser. 7030 reloads the books directory in absolute mode, or
 * currentDir otherwise. 7040 carries the File[] from FileListLoader.
 */
class FileListHandler extends Handler {
        final FileBrowserDialog browser;

        FileListHandler(FileBrowserDialog browser) {
            this.browser = browser;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 7030:
                    browser.openFile(browser.isSearchResult ?
                            new File(ChapterPathResolver.booksDirectory) : browser.currentDir);
                    break;
                case 7040:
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
