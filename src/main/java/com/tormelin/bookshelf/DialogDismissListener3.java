/*
 * Clears the browser's long-press flag whenever the dialog is dismissed, so FileItemClickListener
 * treats the next list tap as a normal click.
 */
package com.tormelin.bookshelf;

import android.content.DialogInterface;

class DialogDismissListener3 implements DialogInterface.OnDismissListener {
        final FileBrowserDialog browser;

        DialogDismissListener3(FileBrowserDialog browser) {
            this.browser = browser;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            browser.longPressed = false;
        }
    }
