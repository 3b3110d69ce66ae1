/*
 * Starts choosing a target folder for the selected books through moveSelected.
 */
package com.tormelin.bookshelf;

import android.view.View;

/**
 * 编辑面板“移动”按钮：选择目标文件夹
 */
class MoveClickListener implements View.OnClickListener {
    final BookShelfActivity activity;

    MoveClickListener(BookShelfActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.moveSelected();
    }
}
