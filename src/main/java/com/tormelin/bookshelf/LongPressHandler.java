/*
 * On a delayed long-press message, starts dragging if the press is still pending and nothing is
 * dragged yet. With the shelf panel visible the book comes from the folder list through
 * startDragFromList; otherwise it is the unlocked book under the touch point, whose index, page,
 * parent and start time are stored on the controller before startDrag.
 */
package com.tormelin.bookshelf;

import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

/**
 * 按下后仍未移动时开始拖动：面板显示时从文件夹列表中取书，否则取按下位置的书（锁定的书除外）
 */
class LongPressHandler extends Handler {
    final BookShelfDragController controller;

    LongPressHandler(BookShelfDragController controller) {
        this.controller = controller;
    }

    @Override
    public void handleMessage(Message msg) {
        // Messages without a MotionEvent object are dropped.
        if (!(msg.obj instanceof MotionEvent)) {
            return;
        }
        // The event is recycled in finally, so the sender must not use it after posting.
        MotionEvent ev = (MotionEvent) msg.obj;
        try {
            // The press was released or cancelled, or a drag has already begun.
            if (!controller.pressPending || controller.dragView != null) {
                return;
            }
            // Cleared before dragging, so a duplicate message for the same press does nothing.
            controller.pressPending = false;
            if (controller.isShelfVisible()) {
                if (controller.startDragFromList(ev)) {
                    controller.currentPage = controller.getCurrentPage();
                    controller.beginDrag(ev);
                }
            } else {
                int index = controller.findBookIndexAt(ev);
                // -1 means no book lies under the touch point.
                if (index != -1 && controller.bookViews != null) {
                    View bookView = controller.bookViews[index];
                    // Locked books stay in place and no drag starts.
                    if (bookView != null && !controller.isLocked(bookView)) {
                        controller.dragIndex = index;
                        controller.currentPage = controller.getCurrentPage();
                        // The original parent is kept so ReturnAnimationListener can put the book
                        // back there.
                        controller.dropParent = (View) bookView.getParent();
                        controller.gestureState = 1;
                        controller.lastMoveTime = System.currentTimeMillis();
                        controller.startDrag(bookView, ev);
                    }
                }
            }
        } finally {
            ev.recycle();
        }
    }
}
