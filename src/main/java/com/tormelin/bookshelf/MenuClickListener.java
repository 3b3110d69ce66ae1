/*
 * Toggles the shelf menu. A tap hides the menu when it is showing; otherwise the menu opens for
 * the tapped view, but only while edit mode is off.
 */
package com.tormelin.bookshelf;

import android.view.View;

class MenuClickListener implements View.OnClickListener {
    final BookShelfActivity activity;

    MenuClickListener(BookShelfActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (this.activity.mShelfMenu.isShowing()) {
            this.activity.mShelfMenu.hide(this.activity.mActivity,
                    this.activity.mAddButton, true);
        } else if (!this.activity.mEditMode) {
            this.activity.mShelfMenu.show(this.activity, view);
        }
    }
}
