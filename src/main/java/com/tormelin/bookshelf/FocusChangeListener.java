package com.tormelin.bookshelf;

import android.view.View;

class FocusChangeListener implements View.OnFocusChangeListener {
    final BookShelfActivity activity;

    FocusChangeListener(BookShelfActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus hides the search bar only when mSearchTouched is not set. Losing
                // focus shows the bar and moves focus to a hidden button.
                if (hasFocus && !this.activity.mSearchTouched) {
                    this.activity.collapseSearchBar(this.activity.mListHeader);
                } else if (!hasFocus) {
                    this.activity.showSearchBar(this.activity.mListHeader, true);
                    this.activity.requestHiddenFocus();
                }
    }
}
