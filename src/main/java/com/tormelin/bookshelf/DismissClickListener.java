/*
 * Dialog button handler for FileBrowserDialog that dismisses the clicked dialog and changes
 * nothing else in the browser.
 */
package com.tormelin.bookshelf;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
        final FileBrowserDialog browser;

        DismissClickListener(FileBrowserDialog browser) {
            this.browser = browser;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }
