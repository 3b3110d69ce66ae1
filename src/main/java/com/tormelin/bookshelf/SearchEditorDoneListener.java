/*
 * Keyboard action handler that hides the keyboard on action 0 or done, and consumes every action
 * whatever its id.
 */
package com.tormelin.bookshelf;

import android.view.KeyEvent;
import android.widget.TextView;

import com.tormelin.util.ClickGuard;

class SearchEditorDoneListener implements TextView.OnEditorActionListener {
    final BookShelfActivity.ShelfPagerAdapter owner;

    SearchEditorDoneListener(BookShelfActivity.ShelfPagerAdapter owner) {
        this.owner = owner;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // 0 is the unspecified action, also reported for the enter key; 6 is done.
        if ((actionId == 0) || (actionId == 6)) {
            ClickGuard.hideKeyboard(v);
        }
        return true;
    }
}
