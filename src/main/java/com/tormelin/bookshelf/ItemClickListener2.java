/*
 * Click listener that forwards a tapped cover view to the activity's onCoverClick, always passing
 * 0 as the second argument.
 */
package com.tormelin.bookshelf;

import android.view.View;

    class ItemClickListener2 implements View.OnClickListener {
        final BookShelfActivity owner;

        ItemClickListener2(BookShelfActivity activity) {
            owner = activity;
        }

        public void onClick(View v) {
            owner.onCoverClick(v, 0);
        }
    }
