/*
 * Item-tap handler for the file list. It swallows the tap that follows a long press and ignores
 * taps while a listing is loading; otherwise it clears selectedPosition to -1 and opens the tapped
 * position.
 */
package com.tormelin.bookshelf;

import android.view.View;
import android.widget.AdapterView;

class FileItemClickListener implements AdapterView.OnItemClickListener {
        final FileBrowserDialog browser;

        FileItemClickListener(FileBrowserDialog browser) {
            this.browser = browser;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (browser.longPressed) {
                browser.longPressed = false;
            } else if (!browser.isOpening) {
                browser.selectedPosition = -1;
                browser.onItemClick(position);
            }
        }
    }
