/*
 * Handles a long press on a shelf cover. It closes the shelf menu if it is open and, outside edit
 * and search mode, turns off the cover's effect and enters edit mode.
 */
package com.tormelin.bookshelf;

import android.view.View;

class ViewLongClickListener implements View.OnLongClickListener {
    final BookShelfActivity activity;

    ViewLongClickListener(BookShelfActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View view) {
        if (this.activity.mShelfMenu.isShowing()) {
            this.activity.mShelfMenu.hide(this.activity.mActivity,
                    this.activity.mAddButton, true);
        }
        if (!this.activity.mEditMode && !this.activity.mSearchMode) {
            if (view instanceof BookShelfImageView) {
                BookShelfImageView imageView = (BookShelfImageView) view;
                imageView.setEffect(false);
                view.invalidate();
            }
            this.activity.enterEditMode(false);
        }
        // Returning false leaves the long press unconsumed in every case.
        return false;
    }
}
