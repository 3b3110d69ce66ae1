/*
 * Dialog button listener whose click does nothing; the delete confirmation uses it for its cancel
 * button.
 */
package com.tormelin.bookshelf;

import android.content.DialogInterface;

class EmptyClickListener implements DialogInterface.OnClickListener {
    final FileBrowserDialog dialog;

    EmptyClickListener(FileBrowserDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
