/*
 * A long press on a list row either switches the shelf into edit mode or, during a search, opens
 * the operation dialog for that result.
 */
package com.tormelin.bookshelf;

import android.view.View;
import android.widget.AdapterView;

import com.fenlevel.swreader.R;
import com.tormelin.home.Changdu;

class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final BookShelfActivity activity;

    ItemLongClickListener(BookShelfActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
            long id) {
        if (!this.activity.mSearchMode && !this.activity.mEditMode) {
            // Entering edit mode stops any load-more, resets the scroll and disables the parent's
            // sliding, then refreshes the buttons, the full-screen state and the rows.
            this.activity.mEditMode = true;
            this.activity.mListLayout.finishLoading();
            this.activity.mListLayout.resetScroll();
            // The parent activity must be a Changdu, or this cast throws.
            Changdu navigation = (Changdu) this.activity.getParent();
            navigation.setSlidingEnable(false);
            this.activity.updateEditButtons();
            this.activity.updateButtons();
            this.activity.updateFullScreen();
            this.activity.mListAdapter.notifyDataSetChanged();
        } else if (this.activity.mSearchMode && position > 0) {
            // A search result (row 0 is the result count) gets its operations: rename, new folder, delete (OP_RENAME on).
            this.activity.mSelectedPosition = position;
            this.activity.showOperationDialog(R.array.fileoperations_3, 0);
        }
        // Returning true consumes the long press in every case, so no click follows it.
        return true;
    }
}
