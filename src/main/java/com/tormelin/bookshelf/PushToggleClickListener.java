/*
 * Click handler that flips a book's push setting locally, with no server round trip. The new value
 * goes to PushChapterStore and the check view is updated at once.
 */
package com.tormelin.bookshelf;

import android.view.View;

import com.tormelin.bookread.info.BookInfo2;
import com.tormelin.zone.push.PushChapterStore;

class PushToggleClickListener implements View.OnClickListener {
    private final View checkView;

    private final BookInfo2 book;

    final ShelfEditPanel bookShelf;

    /**
     * Holds the last state written (1 on, 0 off). It starts at -1 so the first click always takes
     * effect, and a click asking for the same state again is ignored.
     */
    private int lastState;

    PushToggleClickListener(ShelfEditPanel bookShelf, View checkView, BookInfo2 book) {
        this.bookShelf = bookShelf;
        this.checkView = checkView;
        this.book = book;
        this.lastState = -1;
    }

    @Override
    public void onClick(View v) {
        if (checkView != null) {
            boolean isChecked = !checkView.isSelected();
            int state = isChecked ? 1 : 0;
            if (lastState == state) {
                return;
            }
            PushChapterStore.setPushEnabled(book, isChecked);
            if (checkView != null) {
                checkView.setSelected(isChecked);
            }
            lastState = state;
        }
    }
}
