/*
 * Treats the keyboard's Done action, or IME_NULL as sent for the Enter key, as a request to hide
 * the keyboard and commit the rename on the panel.
 */
package com.tormelin.bookshelf;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.tormelin.util.ClickGuard;

class EditorActionListener implements TextView.OnEditorActionListener {
    final ShelfEditPanel bookShelf;

    EditorActionListener(ShelfEditPanel bookShelf) {
        this.bookShelf = bookShelf;
    }

    @Override
    public boolean onEditorAction(final TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_DONE) {
            ClickGuard.hideKeyboard(v);
            bookShelf.commitRename();
        }
        // Returns true for every action, so the event counts as consumed even when no rename is
        // committed.
        return true;
    }
}
