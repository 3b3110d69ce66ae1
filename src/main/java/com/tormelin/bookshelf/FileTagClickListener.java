/*
 * Click listener for folder list rows: when the clicked view's tag is a File it opens the panel's
 * move dialog for it, and any other tag is ignored.
 */
package com.tormelin.bookshelf;

import android.view.View;

import java.io.File;

    class FileTagClickListener implements View.OnClickListener {
        final ShelfEditPanel.FolderListAdapter holder;

        FileTagClickListener(ShelfEditPanel.FolderListAdapter holder) {
            this.holder = holder;
        }

        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag instanceof File) {
                holder.panel.showMoveDialog((File) tag);
            }
        }
    }
