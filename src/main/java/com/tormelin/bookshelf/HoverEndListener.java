/*
 * After the shrink animation when leaving a merge target ends, clears the animation left on that
 * target's cover.
 */
package com.tormelin.bookshelf;

import android.view.View;
import android.view.animation.Animation;

/**
 * 离开合并目标的缩小动画结束后清除目标封面背景的动画
 */
class HoverEndListener implements Animation.AnimationListener {
    final BookShelfDragController controller;
    private final View hoverCover;

    HoverEndListener(BookShelfDragController controller, View hoverCover) {
        this.controller = controller;
        this.hoverCover = hoverCover;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // A null cover means there is nothing to reset.
        if (hoverCover != null) {
            // clearAnimation detaches the animation, so the cover draws untransformed again.
            hoverCover.clearAnimation();
        }
    }
}
