/*
 * List-item handler for the operation dialog. It closes mOperationDialog if one is set, then runs
 * handleOperation with the offset plus the chosen row, so offset 2 and row 1 give operation 3.
 */
package com.tormelin.bookshelf;

import android.content.DialogInterface;

class SortChoiceListener implements DialogInterface.OnClickListener {
    final BookShelfActivity activity;
    private final int index;

    SortChoiceListener(BookShelfActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (this.activity.mOperationDialog != null) {
            this.activity.mOperationDialog.dismiss();
        }
        this.activity.handleOperation(this.index + which);
    }
}
