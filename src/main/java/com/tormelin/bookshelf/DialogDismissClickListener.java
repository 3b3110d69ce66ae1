/*
 * Dialog button handler that only dismisses the dialog, whichever button was pressed, and leaves
 * the activity it holds untouched.
 */
package com.tormelin.bookshelf;

import android.content.DialogInterface;

class DialogDismissClickListener implements DialogInterface.OnClickListener {
    final BookShelfActivity activity;

    DialogDismissClickListener(BookShelfActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
