/*
 * Runs once the shift animation of a drop finishes, moving the dragged book to the slot in the
 * shelf data and in the views.
 */
package com.tormelin.bookshelf;

import android.view.animation.Animation;

/**
 * 移位动画结束：书籍顺序移动到新位置，各视图放入新格子
 */
class DropAnimationListener implements Animation.AnimationListener {
    final BookShelfDragController controller;
    private final int slotIndex;
    private final int dragIndex;

    DropAnimationListener(BookShelfDragController controller, int slotIndex, int dragIndex) {
        this.controller = controller;
        this.slotIndex = slotIndex;
        this.dragIndex = dragIndex;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        try {
            // Skipped when the drag has ended or another book is now being dragged, so a stale
            // animation moves nothing.
            if (controller.dragView != null && controller.dragIndex == dragIndex) {
                // Indexes are local to the page: page size 12 on page 2, drag 3 and slot 5 move
                // book 27 to 29.
                int pageStart = controller.callback.getPageSize() * controller.currentPage;
                controller.callback.moveBook(pageStart + dragIndex, pageStart + slotIndex);
                controller.reorderBooks(dragIndex, slotIndex);
            }
        } finally {
            // Cleared in finally, even if the move throws, so ReleaseHandler stops waiting.
            controller.animating = false;
        }
    }
}
