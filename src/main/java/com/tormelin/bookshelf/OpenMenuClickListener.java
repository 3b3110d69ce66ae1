/*
 * Click handler that builds the panel's folder dialog afresh on every click and shows it.
 */
package com.tormelin.bookshelf;

import android.view.View;

class OpenMenuClickListener implements View.OnClickListener {
    final ShelfEditPanel bookShelf;

    OpenMenuClickListener(ShelfEditPanel bookShelf) {
        this.bookShelf = bookShelf;
    }

    @Override
    public void onClick(View view) {
        bookShelf.createFolderDialog().show();
    }
}
