/*
 * Handles a long press on a file-browser row by recording the row in the dialog and opening its
 * item menu.
 */
package com.tormelin.bookshelf;

import android.view.View;
import android.widget.AdapterView;

import com.tormelin.util.ClickGuard;

class BrowserItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final FileBrowserDialog dialog;

    BrowserItemLongClickListener(FileBrowserDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Stores the row for showItemMenu. Returning false leaves the long press unconsumed.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
        ClickGuard.onLongClick(dialog.activity);
        // Both fields are set before showItemMenu runs, so they already hold this row when the
        // menu opens.
        dialog.longPressed = true;
        dialog.selectedIndex = position;
        dialog.showItemMenu();
        // The long press stays unconsumed, as the framework sees it.
        return false;
    }
}
