/*
 * Retries a release until the shift animation is over, then drops the book.
 */
package com.tormelin.bookshelf;

import android.os.Handler;
import android.os.Message;

/**
 * 移位动画进行中松手时稍后再放下
 */
class ReleaseHandler extends Handler {
    final BookShelfDragController controller;

    ReleaseHandler(BookShelfDragController controller) {
        this.controller = controller;
    }

    @Override
    public void handleMessage(Message msg) {
        if (controller.animating) {
            // Re-queued every 201 ms while animating; DropAnimationListener clears the flag when
            // its animation ends.
            sendMessageDelayed(obtainMessage(0), 201L);
        } else {
            controller.drop();
        }
    }
}
