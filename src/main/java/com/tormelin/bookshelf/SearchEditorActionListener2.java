/*
 * Keyboard action handler for a page's search field that hides the keyboard and posts the entered
 * text to the activity's search handler.
 */
package com.tormelin.bookshelf;

import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

class SearchEditorActionListener2 implements TextView.OnEditorActionListener {
    final BookShelfActivity.ShelfPagerAdapter owner;
    private final EditText editText;

    SearchEditorActionListener2(BookShelfActivity.ShelfPagerAdapter owner, EditText editText) {
        this.owner = owner;
        this.editText = editText;
    }

    @Override
    public boolean onEditorAction(TextView view, int action, KeyEvent event) {
        boolean flag = false;
        // 2, 3 and 6 are the IME go, search and done actions; any other action returns false so
        // default handling goes on.
        if ((action == 2) || (action == 3) || (action == 6)) {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService("input_method");
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
            }
            // With no handler the search is skipped, but the action still counts as handled.
            if (owner.activity.mSearchHandler != null) {
                owner.activity.mSearchHandler.sendMessage(owner.activity.mSearchHandler.obtainMessage(9, editText.getText().toString()));
            }
            flag = true;
        }
        return flag;
    }
}
