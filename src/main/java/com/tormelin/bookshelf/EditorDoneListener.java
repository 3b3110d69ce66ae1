/*
 * Editor action handler that hides the soft keyboard on the Done action or on a plain Enter key,
 * which reports IME_NULL.
 */
package com.tormelin.bookshelf;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.tormelin.util.ClickGuard;

class EditorDoneListener implements TextView.OnEditorActionListener {
    final BookShelfActivity activity;

    EditorDoneListener(BookShelfActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_DONE) {
            ClickGuard.hideSoftInput(view);
        }
        // It returns true for every action, so the editor's default handling never runs, even for
        // actions that leave the keyboard open.
        return true;
    }
}
