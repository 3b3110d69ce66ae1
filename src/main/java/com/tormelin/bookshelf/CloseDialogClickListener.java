/*
 * Dialog button handler that simply dismisses the clicked dialog and leaves all other panel state
 * untouched.
 */
package com.tormelin.bookshelf;

import android.content.DialogInterface;

class CloseDialogClickListener implements DialogInterface.OnClickListener {
    final ShelfEditPanel bookShelf;

    CloseDialogClickListener(ShelfEditPanel bookShelf) {
        this.bookShelf = bookShelf;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
