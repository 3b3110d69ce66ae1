/*
 * Click listener that opens the panel's current file through ShelfFileHelper, reading the panel's
 * file field at click time.
 */
package com.tormelin.bookshelf;

import android.view.View;

class FileActionClickListener implements View.OnClickListener {
        final ShelfEditPanel owner;

        FileActionClickListener(ShelfEditPanel panel) {
            owner = panel;
        }

        @Override
        public void onClick(View v) {
            ShelfFileHelper.openFile(owner.activity, owner.file);
        }
    }
