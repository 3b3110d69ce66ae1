/*
 * Dialog button handler that only hides the soft keyboard of the given input. Closing the dialog
 * is left to the dialog itself, and the activity it holds is not used.
 */
package com.tormelin.bookshelf;

import android.content.DialogInterface;
import android.widget.EditText;

import com.tormelin.util.ClickGuard;

class HideKeyboardListener implements DialogInterface.OnClickListener {
    final BookShelfActivity activity;
    private final EditText nameInput;

    HideKeyboardListener(BookShelfActivity activity, EditText input) {
        this.activity = activity;
        this.nameInput = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ClickGuard.hideSoftInput(this.nameInput);
    }
}
