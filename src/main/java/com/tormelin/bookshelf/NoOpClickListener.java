/*
 * Click listener whose onClick is empty, so a click on its view runs no action.
 */
package com.tormelin.bookshelf;

import android.view.View;

class NoOpClickListener implements View.OnClickListener {
        final ShelfEditPanel owner;

        NoOpClickListener(ShelfEditPanel panel) {
            owner = panel;
        }

        @Override
        public void onClick(View v) {
        }
    }
