/*
 * Cancel listener for the create-folder dialog that only calls ClickGuard.hideKeyboard on the
 * given folder-name field.
 */
package com.tormelin.bookshelf;

import android.content.DialogInterface;
import android.widget.EditText;

import com.tormelin.util.ClickGuard;

class KeyboardHideClickListener implements DialogInterface.OnClickListener {
    final FileBrowserDialog dialog;

    KeyboardHideClickListener(FileBrowserDialog dialog, EditText text) {
        this.dialog = dialog;
        this.input = text;
    }

    private final EditText input;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ClickGuard.hideKeyboard(input);
    }
}
