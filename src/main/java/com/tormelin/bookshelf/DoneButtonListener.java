/*
 * Leaves edit mode through exitEditMode.
 */
package com.tormelin.bookshelf;

import android.view.View;

/**
 * “完成”按钮：退出编辑模式
 */
class DoneButtonListener implements View.OnClickListener {
    final BookShelfActivity activity;

    DoneButtonListener(BookShelfActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.exitEditMode();
    }
}
