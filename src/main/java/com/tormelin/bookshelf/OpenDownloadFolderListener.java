/*
 * Click handler that sends the bookshelf activity to ChapterPathResolver's default directory,
 * building a fresh File from that path on each click.
 */
package com.tormelin.bookshelf;

import android.view.View;

import com.tormelin.changdulib.util.StoragePath.ChapterPathResolver;

import java.io.File;

class OpenDownloadFolderListener implements View.OnClickListener {
    final ShelfEditPanel bookShelf;

    OpenDownloadFolderListener(ShelfEditPanel bookShelf) {
        this.bookShelf = bookShelf;
    }

    @Override
    public void onClick(View view) {
        bookShelf.activity.gotoFolder(new File(ChapterPathResolver.getDefaultDirectory()));
    }
}
