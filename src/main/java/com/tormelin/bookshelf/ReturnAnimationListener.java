/*
 * After an undropped book slides back, returns its view to its original cell and saves the shelf
 * order.
 */
package com.tormelin.bookshelf;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

/**
 * 没有放到新位置的书滑回原处后放回原来的格子
 */
class ReturnAnimationListener implements Animation.AnimationListener {
    final BookShelfDragController controller;

    ReturnAnimationListener(BookShelfDragController controller) {
        this.controller = controller;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Null means the drag was already finished elsewhere.
        View view = controller.dragView;
        if (view == null) {
            return;
        }
        controller.clearDragEffect(view);
        // The view leaves the drag container first; it is added to dropParent only once it has no
        // parent, since a ViewGroup rejects a child that still has one.
        if (view.getParent() == controller.container) {
            controller.container.removeView(view);
        }
        if (view.getParent() == null && controller.dropParent instanceof ViewGroup) {
            ((ViewGroup) controller.dropParent).addView(view);
        }
        // Drag state is reset before the order is saved.
        controller.dragView = null;
        controller.dragIndex = -1;
        controller.callback.saveOrder();
    }
}
