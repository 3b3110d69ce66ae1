/*
 * Dialog button listener that only hides the soft keyboard for the given input field; it neither
 * reads the text nor calls dismiss on the dialog.
 */
package com.tormelin.bookshelf;

import android.content.DialogInterface;
import android.widget.EditText;

import com.tormelin.util.ClickGuard;

    class HideKeyboardClickListener implements DialogInterface.OnClickListener {
        final ShelfEditPanel owner;
        private final EditText input;

        HideKeyboardClickListener(ShelfEditPanel panel, EditText input) {
            owner = panel;
            this.input = input;
        }

        public void onClick(DialogInterface di, int which) {
            ClickGuard.hideSoftInput(input);
        }
    }
