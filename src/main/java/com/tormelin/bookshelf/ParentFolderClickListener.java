/*
 * Click handler that moves the bookshelf activity one level up, to the parent of its current
 * folder. At a filesystem root, getParentFile returns null, and that null is passed on as is.
 */
package com.tormelin.bookshelf;

import android.view.View;

class ParentFolderClickListener implements View.OnClickListener {
    final ShelfEditPanel bookShelf;

    ParentFolderClickListener(ShelfEditPanel bookShelf) {
        this.bookShelf = bookShelf;
    }

    @Override
    public void onClick(View view) {
        bookShelf.activity.gotoFolder(bookShelf.activity.getCurrentFolder().getParentFile());
    }
}
