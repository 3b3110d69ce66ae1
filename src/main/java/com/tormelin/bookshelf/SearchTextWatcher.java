/*
 * Text watcher that copies the search field's full text into mSearchKeyword after every change. It
 * starts no search itself, and the other two callbacks are empty.
 */
package com.tormelin.bookshelf;

import android.text.Editable;
import android.text.TextWatcher;

class SearchTextWatcher implements TextWatcher {
    final BookShelfActivity activity;

    SearchTextWatcher(BookShelfActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
                this.activity.mSearchKeyword = s.toString();
    }
}
