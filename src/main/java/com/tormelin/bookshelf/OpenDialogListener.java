package com.tormelin.bookshelf;

import android.view.View;

/**
 * Menu entry that closes the shelf menu, then opens the activity's sort dialog (SORT_DIALOG_ID).
 */
class OpenDialogListener implements View.OnClickListener {
    final BookShelfActivity activity;

    OpenDialogListener(BookShelfActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.mShelfMenu.hide(this.activity.mActivity,
                this.activity.mAddButton, false);
        this.activity.showDialog(BookShelfActivity.SORT_DIALOG_ID);
    }
}
