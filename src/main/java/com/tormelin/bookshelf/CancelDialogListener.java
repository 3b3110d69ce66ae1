/*
 * Dialog button handler that hides the soft keyboard of the given name field and then cancels the
 * dialog. Cancelling also dismisses the dialog and runs any cancel listener set on it.
 */
package com.tormelin.bookshelf;

import android.content.DialogInterface;
import android.widget.EditText;

import com.tormelin.util.ClickGuard;

class CancelDialogListener implements DialogInterface.OnClickListener {
    final BookShelfActivity activity;
    private final EditText nameInput;

    CancelDialogListener(BookShelfActivity activity, EditText input) {
        this.activity = activity;
        this.nameInput = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ClickGuard.hideSoftInput(this.nameInput);
        dialog.cancel();
    }
}
