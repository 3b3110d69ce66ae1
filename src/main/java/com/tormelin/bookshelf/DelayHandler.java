/*
 * Any message, whatever its what or obj, turns the drag controller's touch handling back on.
 */
package com.tormelin.bookshelf;

import android.os.Handler;
import android.os.Message;

/**
 * 拖动中又按下时暂停触摸，稍后恢复
 */
class DelayHandler extends Handler {
    final BookShelfDragController controller;

    DelayHandler(BookShelfDragController controller) {
        this.controller = controller;
    }

    @Override
    public void handleMessage(Message msg) {
        controller.touchEnabled = true;
    }
}
