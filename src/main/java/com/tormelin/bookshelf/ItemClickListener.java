/*
 * Handles a tap on a row of the shelf list. In edit mode the tap toggles the row's file in
 * mSelectedFiles and redraws the rows. Otherwise it opens the item through the activity's
 * cover-click path.
 */
package com.tormelin.bookshelf;

import android.view.View;
import android.widget.AdapterView;

import java.io.File;

class ItemClickListener implements AdapterView.OnItemClickListener {
    final BookShelfActivity activity;

    ItemClickListener(BookShelfActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row 0 of a list-mode search is not a book and is ignored; the other rows index
        // mVisibleBooks by their list position.
        if (this.activity.mListMode && this.activity.mSearchMode && position == 0) {
            return;
        } else if (this.activity.isDownloading(this.activity.mVisibleBooks.get(position))) {
            return;
        } else if (this.activity.mEditMode) {
            File file = this.activity.mVisibleBooks.get(position);
            if (this.activity.mSelectedFiles.contains(file)) {
                this.activity.mSelectedFiles.remove(file);
            } else {
                this.activity.mSelectedFiles.add(file);
            }
            this.activity.updateEditButtons();
            this.activity.mListAdapter.notifyDataSetChanged();
        } else {
            // The row's view holder supplies the cover view, which is passed on with the download
            // count (0 when mDownloads is null).
            BookShelfActivity.BookListAdapter.ListItemHolder holder =
                    (BookShelfActivity.BookListAdapter.ListItemHolder) view.getTag();
            int downloadCount = 0;
            if (this.activity.mDownloads != null) {
                downloadCount = this.activity.mDownloads.size();
            }
            this.activity.onCoverClick(holder.mCoverView, downloadCount);
        }
    }
}
