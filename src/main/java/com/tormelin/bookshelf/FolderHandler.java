/*
 * Deletes an emptied folder passed as the message object and refreshes the shelf.
 */
package com.tormelin.bookshelf;

import android.os.Handler;
import android.os.Message;

import java.io.File;

/**
 * 删除已清空的文件夹（消息obj为该文件夹），并回到上一级刷新
 */
class FolderHandler extends Handler {
    final BookShelfActivity activity;

    FolderHandler(BookShelfActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Only what 0 with a File object acts; any other message is ignored.
        if (msg.what == 0 && msg.obj instanceof File) {
            activity.deleteFileAndRefresh((File) msg.obj);
        }
    }
}
