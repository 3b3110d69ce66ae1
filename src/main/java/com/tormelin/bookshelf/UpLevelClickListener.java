/*
 * Goes to the parent folder through goToParentFolder.
 */
package com.tormelin.bookshelf;

import android.view.View;

/**
 * “上一级”按钮
 */
class UpLevelClickListener implements View.OnClickListener {
    final BookShelfActivity activity;

    UpLevelClickListener(BookShelfActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.goToParentFolder();
    }
}
