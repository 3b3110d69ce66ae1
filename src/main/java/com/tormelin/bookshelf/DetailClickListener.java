/*
 * Passes the click to showSelectedItemPanel, which decides what to open.
 */
package com.tormelin.bookshelf;

import android.view.View;

/**
 * 编辑面板“详情”按钮：只选中一本书时打开它的编辑面板
 */
class DetailClickListener implements View.OnClickListener {
    final BookShelfActivity activity;

    DetailClickListener(BookShelfActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showSelectedItemPanel();
    }
}
