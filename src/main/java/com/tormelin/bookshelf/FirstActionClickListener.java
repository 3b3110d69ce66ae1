/*
 * Hands the whole select-all toggle to the activity on click. The listener keeps no state of its
 * own.
 */
package com.tormelin.bookshelf;

import android.view.View;

/**
 * Toggles the selection of all books.
 *
 */
class FirstActionClickListener implements View.OnClickListener {
    final BookShelfActivity activity;

    FirstActionClickListener(BookShelfActivity a) {
        this.activity = a;
    }

    @Override
    public void onClick(View v) {
        activity.toggleSelectAll();
    }
}
