/*
 * Confirm-button handler that passes the file given at construction to the panel listener's
 * onDeleteFile. The dialog itself is not dismissed here.
 */
package com.tormelin.bookshelf;

import android.content.DialogInterface;

import java.io.File;

class DeleteClickListener implements DialogInterface.OnClickListener {
    private final File file;

    final ShelfEditPanel bookShelf;

    DeleteClickListener(ShelfEditPanel bookShelf, File file) {
        this.bookShelf = bookShelf;
        this.file = file;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        bookShelf.listener.onDeleteFile(file);
    }
}
