/*
 * Dialog button handler that hides the soft keyboard for the name field before cancelling the
 * dialog, so the keyboard does not stay up after the dialog closes.
 */
package com.tormelin.bookshelf;

import android.content.DialogInterface;
import android.widget.EditText;

import com.tormelin.util.ClickGuard;

class CancelClickListener implements DialogInterface.OnClickListener {
    private final EditText nameInput;

    final FileBrowserDialog browser;

    CancelClickListener(FileBrowserDialog browser, EditText edit) {
        this.browser = browser;
        this.nameInput = edit;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ClickGuard.hideKeyboard(nameInput);
        dialog.cancel();
    }
}
