/*
 * Handler that, on any message, asks the activity to run deleteFileAndRefresh for the file it was
 * built with; the message contents are ignored.
 */
package com.tormelin.bookshelf;

import android.os.Handler;
import android.os.Message;

import java.io.File;

    class DelayedRefreshHandler extends Handler {
        final BookShelfCallbacks callbacks;
        private final File file;

        DelayedRefreshHandler(BookShelfCallbacks callbacks, File file) {
            super();
            this.callbacks = callbacks;
            this.file = file;
        }

        @Override
        public void handleMessage(Message msg) {
            callbacks.owner.deleteFileAndRefresh(file);
        }
    }
