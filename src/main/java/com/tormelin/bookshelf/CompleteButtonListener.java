/*
 * Opens the user-center panel through setParentPanel(true) when the button is clicked.
 */
package com.tormelin.bookshelf;

import android.view.View;

/**
 * 书架标题栏左侧的个人中心按钮：打开首页的用户中心面板
 */
class CompleteButtonListener implements View.OnClickListener {
    final BookShelfActivity activity;

    CompleteButtonListener(BookShelfActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Ignored while the shelf is in edit mode.
        if (!activity.mEditMode) {
            activity.setParentPanel(true);
        }
    }
}
