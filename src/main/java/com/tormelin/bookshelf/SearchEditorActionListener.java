/*
 * Starts a search from the keyboard. On Go, Done or Search it hides the soft keyboard, clears
 * mSearchPanelShown and queues the typed text, following the same steps as SearchClickListener.
 */
package com.tormelin.bookshelf;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

class SearchEditorActionListener implements TextView.OnEditorActionListener {
    final BookShelfActivity activity;
    private final EditText input;

    SearchEditorActionListener(BookShelfActivity activity, EditText input) {
        this.activity = activity;
        this.input = input;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        if (actionId == EditorInfo.IME_ACTION_GO
                || actionId == EditorInfo.IME_ACTION_DONE
                || actionId == EditorInfo.IME_ACTION_SEARCH) {
            InputMethodManager imm =
                    (InputMethodManager) v.getContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
            // isActive() with no argument reports whether any view in the window is being served
            // by the input method, and the hide call runs only then.
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
            }
            this.activity.mSearchPanelShown = false;
            // Sends message 9 to mSearchHandler, carrying the text of the stored input rather than
            // of v.
            this.activity.mSearchHandler.sendMessage(this.activity.mSearchHandler.obtainMessage(9, input.getText().toString()));
            handled = true;
        }
        // Other actions return false, so the editor applies its default handling; the three
        // handled actions are consumed.
        return handled;
    }
}
