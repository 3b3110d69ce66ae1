/*
 * Records the title bar's on-screen position into mTitleBarLocation on the first layout that gives
 * it a height.
 */
package com.tormelin.bookshelf;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 记录标题栏第一次布局完成时在屏幕上的位置（mTitleBarLocation），之后用来判断标题栏是否被拉下
 */
class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final BookShelfActivity activity;
    private final View titleBar;

    LayoutListener(BookShelfActivity activity, View titleBar) {
        this.activity = activity;
        this.titleBar = titleBar;
    }

    @Override
    public void onGlobalLayout() {
        // Earlier layout passes can report height 0; those are skipped and the listener stays
        // registered.
        if (titleBar.getHeight() > 0) {
            titleBar.getLocationOnScreen(activity.mTitleBarLocation);
            // Removed right after recording, so the location is taken only once.
            titleBar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
    }
}
