/*
 * Dialog button handler that deletes the activity's selected files.
 */
package com.tormelin.bookshelf;

import android.content.DialogInterface;

/**
 * Positive-button handler that deletes the activity's current selection.
 */
class ConfirmActionListener implements DialogInterface.OnClickListener {
    final BookShelfActivity activity;

    ConfirmActionListener(BookShelfActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The button index is ignored, and the activity's own mSelectedFiles list is passed by
        // reference.
        activity.deleteSelectedFiles(activity.mSelectedFiles);
    }
}
