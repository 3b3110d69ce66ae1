/*
 * Focus handler for a shelf page's search field. Gaining focus collapses the search bar; losing
 * focus restores the bar and moves focus to the activity's hidden target.
 */
package com.tormelin.bookshelf;

import android.view.View;

class FocusChangeListener2 implements View.OnFocusChangeListener {
    final BookShelfActivity.ShelfPagerAdapter owner;
    private final View view;

    FocusChangeListener2(BookShelfActivity.ShelfPagerAdapter owner, View view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public void onFocusChange(View view, boolean focused) {
        // Skipped when mSearchTouched is set, because FocusTouchListener already collapsed the bar
        // on that touch.
        if (focused && !owner.activity.mSearchTouched) {
            owner.activity.collapseSearchBar(this.view);
        } else if (!focused) {
            owner.activity.showSearchBar(this.view, true);
            owner.activity.requestHiddenFocus();
        }
    }
}
