/*
 * Handles a tap on a book's selection check. It toggles the book's file in mSelectedFiles, swaps
 * the check image to match the new state and updates the edit buttons.
 */
package com.tormelin.bookshelf;

import android.view.View;
import android.widget.ImageView;

import com.fenlevel.swreader.R;

import java.io.File;

class SelectCheckClickListener implements View.OnClickListener {
    final BookShelfActivity activity;

    SelectCheckClickListener(BookShelfActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.hideEditMainView();
        // A view without a BookShelfItem tag is ignored, although hideEditMainView has already run
        // for it.
        Object tag = view.getTag();
        if (tag != null && tag instanceof BookShelfItem) {
            BookShelfItem item = (BookShelfItem) tag;
            // File equality compares paths, so a new File built from the same path matches an
            // entry added earlier; the tapped view must be an ImageView.
            File selectedFile = new File(item.getPath());
            if (this.activity.mSelectedFiles.contains(selectedFile)) {
                this.activity.mSelectedFiles.remove(selectedFile);
                ((ImageView) view).setImageResource(R.drawable.btn_book_select_unsel);
            } else {
                this.activity.mSelectedFiles.add(selectedFile);
                ((ImageView) view).setImageResource(R.drawable.btn_book_select_sel);
            }
            this.activity.updateEditButtons();
        }
    }
}
