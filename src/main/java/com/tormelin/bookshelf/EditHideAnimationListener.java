/*
 * Hides the title edit box once its collapse animation ends.
 */
package com.tormelin.bookshelf;

import android.view.View;
import android.view.animation.Animation;

/**
 * 书名编辑框收起动画结束后隐藏编辑框
 */
class EditHideAnimationListener implements Animation.AnimationListener {
    private final View view;

    final ShelfEditPanel bookShelf;

    EditHideAnimationListener(ShelfEditPanel bookShelf, View view) {
        this.bookShelf = bookShelf;
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // GONE, not INVISIBLE, so the box also stops taking layout space after it has slid away.
        view.setVisibility(View.GONE);
    }
}
