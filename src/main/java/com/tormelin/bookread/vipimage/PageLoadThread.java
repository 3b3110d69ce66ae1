/*
 * Loads the current chapter on a background thread and reports the outcome to the viewer's
 * messageHandler. It first queries the history store; if a row exists and its file is on disk, it
 * posts what 1 with that file name. Otherwise it calls the chapter loader and maps the result type
 * to a message. Types 1 to 4 post what 2 with the result, 6 posts what 1 with the offline path, 13
 * posts what 4, 14 posts 6, and any other type or a null result posts 3.
 */
package com.tormelin.bookread.vipimage;

import android.database.Cursor;
import android.os.Message;

import com.tormelin.common.widget.dialog.ChangduDialog;
import com.tormelin.chapter.loader.LoadResult;
import com.tormelin.shelfcache.BookDataManager;
import com.fenlevel.swreader.R;

import java.io.File;

class PageLoadThread extends Thread {
    final VipImage vipImage;
    /**
     * Forwarded to the chapter loader as its last argument.
     */
    private final boolean showDialog;

    PageLoadThread(VipImage vipImage, boolean showDialog) {
        super();
        this.vipImage = vipImage;
        this.showDialog = showDialog;
    }

    @Override
    public void run() {
        Cursor cursor = BookDataManager.getHistoryStore().queryChapter(vipImage.bookId, vipImage.chapterIndex);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                // Column 0 is the file name, 10 the book title and 12 the site flag; these indexes
                // depend on the query's column order.
                String filename = cursor.getString(0);
                if (new File(filename).exists()) {
                    vipImage.bookTitle = cursor.getString(10);
                    vipImage.siteFlag = cursor.getInt(12);
                    Message msg = new Message();
                    msg.obj = filename;
                    msg.what = 1;
                    vipImage.messageHandler.sendMessage(msg);
                    if (cursor != null)
                        cursor.close();
                    return;
                }
            }
        }
        // Closes the cursor on every fall-through case: an empty result or a file missing from
        // disk.
        if (cursor != null)
            cursor.close();
        LoadResult result = VipImage.callLoadChapterContent(vipImage, 0, true, showDialog);
        if (result != null) {
            switch (result.getResultType()) {
                case 1:
                    // The builder's buttons are wired before posting, so the handler receives a
                    // ready dialog. Confirm reloads through ConfirmDialogListener, and Cancel only
                    // closes the dialog.
                    ChangduDialog.AlertDialogBuilder messageDialog = result.getDialogBuilder();
                    messageDialog.setPositiveButton(R.string.common_btn_confirm, new ConfirmDialogListener(this));
                    messageDialog.setNegativeButton(R.string.cancel, new CancelDialogListener(this));
                    Message messageLoad = new Message();
                    messageLoad.obj = result;
                    messageLoad.what = 2;
                    // chapterIndex is incremented before posting in every branch except 6 and the
                    // cached-file path. So when the handler runs, the index is already one past
                    // the loaded chapter.
                    vipImage.chapterIndex++;
                    vipImage.messageHandler.sendMessage(messageLoad);
                    break;
                case 2:
                case 3:
                case 4:
                    Message msgLoad = new Message();
                    msgLoad.obj = result;
                    msgLoad.what = 2;
                    vipImage.chapterIndex++;
                    vipImage.messageHandler.sendMessage(msgLoad);
                    break;
                case 6:
                    Message msgOffline = new Message();
                    // Type 6 posts the loader's file path under what 1, the same message the
                    // cached-file path uses.
                    msgOffline.obj = result.getFilePath();
                    msgOffline.what = 1;
                    vipImage.messageHandler.sendMessage(msgOffline);
                    break;
                case 13:
                    vipImage.chapterIndex++;
                    Message msgOnline = new Message();
                    msgOnline.obj = "-1";
                    msgOnline.what = 4;
                    vipImage.messageHandler.sendMessage(msgOnline);
                    break;
                case 14:
                    vipImage.chapterIndex++;
                    vipImage.messageHandler.sendEmptyMessage(6);
                    break;
                default:
                    vipImage.chapterIndex++;
                    vipImage.messageHandler.sendEmptyMessage(3);
                    break;
            }
        } else {
            vipImage.chapterIndex++;
            vipImage.messageHandler.sendEmptyMessage(3);
        }
    }
}
