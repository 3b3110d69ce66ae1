/*
 * Carries out a rename prepared by RenameListener. It runs removeFile on the old file, moves the
 * file to the new path through BookFileHelper and, on success, shows a toast and queues a refresh.
 * The activity is reached through the listener that created the task.
 */
package com.tormelin.bookshelf;

import android.os.Message;

import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.ToastUtil;
import com.fenlevel.swreader.R;

import java.io.File;

class RenameTask implements java.lang.Runnable {
    final RenameListener renameListener;
    private final File file;
    private final String newPath;

    RenameTask(RenameListener listener, File file, String newPath) {
        this.renameListener = listener;
        this.file = file;
        this.newPath = newPath;
    }

    @Override
    public void run() {
        try {
                    // removeFile runs before the move, so whatever it clears stays cleared even
                    // when moveFile does not succeed.
                    BookshelfManager.removeFile(this.file);
                    int result =
                            BookFileHelper.moveFile(this.file, this.newPath,
                                    this.renameListener.activity.mDataSources,
                                    this.renameListener.activity.mActivity,
                                    1);
                    // Only RENAME_SUCCESS shows a toast, and it posts message 3 to mRefreshHandler
                    // after 500 ms. Other results are silent.
                    if (result == BookFileHelper.RESULT_OK) {
                        ToastUtil.show(R.string.renamesuccess);
                        Message msg =
                                this.renameListener.activity.mRefreshHandler.obtainMessage(3);
                        this.renameListener.activity.mRefreshHandler.sendMessageDelayed(msg,
                                500L);
                    }
        } catch (Exception e) {
            // Any exception, including one from removeFile, is only logged and no toast is shown.
            Logger.w(e);
        }
    }
}
