/*
 * Click handler for the add button that opens the owner's popup menu, unless ClickGuard rejects
 * the tap for this view.
 */
package com.tormelin.bookshelf;

import android.view.View;

import com.tormelin.util.ClickGuard;

class AddButtonClickListener implements View.OnClickListener {
    final BookShelfAddMenu owner;

    AddButtonClickListener(BookShelfAddMenu owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // The view's hash code is the key, so a repeated tap on the same button that ClickGuard
        // refuses does not open the menu again.
        if (ClickGuard.isClickAllowed(v.hashCode(), 1000)) {
            owner.showMenu();
        }
    }
}
