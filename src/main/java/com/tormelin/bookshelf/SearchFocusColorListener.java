/*
 * Focus handler that recolors the mov_book_text label: blue while the watched view has focus,
 * white once it loses focus.
 */
package com.tormelin.bookshelf;

import android.view.View;
import android.widget.TextView;

import com.fenlevel.swreader.R;

class SearchFocusColorListener implements View.OnFocusChangeListener {
    final BookShelfActivity.ShelfInitRunnable initRunnable;

    SearchFocusColorListener(BookShelfActivity.ShelfInitRunnable initRunnable) {
        this.initRunnable = initRunnable;
    }

    @Override
    public void onFocusChange(View view, boolean focused) {
        // The label is looked up on the activity at each change, so no reference to it is kept
        // between calls.
        if (focused) {
            ((TextView) initRunnable.activity.findViewById(R.id.mov_book_text)).setTextColor(initRunnable.activity.getResources().getColor(R.color.common_blue1));
        }
        else
        {
            ((TextView) initRunnable.activity.findViewById(R.id.mov_book_text)).setTextColor(initRunnable.activity.getResources().getColor(R.color.common_white));
        }
    }
}
