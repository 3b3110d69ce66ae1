/*
 * Text watcher that copies the search field's text into the activity's mSearchKeyword after every
 * edit.
 */
package com.tormelin.bookshelf;

import android.text.Editable;
import android.text.TextWatcher;

class SearchTextWatcher2 implements TextWatcher {
    final BookShelfActivity.ShelfPagerAdapter owner;

    SearchTextWatcher2(BookShelfActivity.ShelfPagerAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Only the keyword is stored; no search starts from here, and the two other callbacks do
        // nothing.
        owner.activity.mSearchKeyword = s.toString();
    }
}
