/*
 * Passes the pager's scroll state in arg1 to the drag controller.
 */
package com.tormelin.bookshelf;

import android.os.Handler;
import android.os.Message;

/**
 * 书架翻页状态（arg1）转给拖动控制
 */
class ScrollHandler extends Handler {
    final BookShelfDragController controller;

    ScrollHandler(BookShelfDragController controller) {
        this.controller = controller;
    }

    @Override
    public void handleMessage(Message msg) {
        controller.onPageStateChanged(msg.arg1);
    }
}
