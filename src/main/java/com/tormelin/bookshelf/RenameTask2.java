/*
 * Performs the rename prepared by RenameClickListener. It drops the old file from
 * BookshelfManager, then moves it to newPath with BookFileHelper.moveFile using the browser's
 * dataList and activity. When the result is RESULT_OK, it shows a success toast.
 */
package com.tormelin.bookshelf;

import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.ToastUtil;
import com.fenlevel.swreader.R;

import java.io.File;

class RenameTask2 implements Runnable {
    private final File target;

    private final String newPath;

    final RenameClickListener parent;

    RenameTask2(RenameClickListener listener, File curFile, String newPath) {
        this.parent = listener;
        this.target = curFile;
        this.newPath = newPath;
    }

    @Override
    public void run() {
        try {
            BookshelfManager.removeFile(target);
            int ret = BookFileHelper.moveFile(target, newPath, parent.browser.dataList, parent.browser.activity, 1);
            if (ret == BookFileHelper.RESULT_OK) {
                ToastUtil.showToast(R.string.renamesuccess);
                // Only on success: MSG_DELETE_DONE makes FileListHandler reload the listing 800 ms
                // later.
                parent.browser.handler.sendEmptyMessageDelayed(FileBrowserDialog.MSG_DELETE_DONE, 800);
            }
        } catch (Exception e) {
            // Any exception from removal or the move is only logged. No failure toast is shown and
            // no reload is posted.
            Logger.logException(e);
        }
    }
}
