/*
 * Search button handler that hides the keyboard, marks the search panel as closed and queues the
 * typed text to the activity's search handler.
 */
package com.tormelin.bookshelf;

import android.view.View;
import android.widget.EditText;

import com.tormelin.util.ClickGuard;

class SearchClickListener implements View.OnClickListener {
    final BookShelfActivity activity;
    private final EditText input;

    SearchClickListener(BookShelfActivity activity, EditText input) {
        this.activity = activity;
        this.input = input;
    }

    @Override
    public void onClick(View view) {
        ClickGuard.hideSoftInput(this.input);
        // The flag is cleared before the message is queued, so the handler already sees the panel
        // as closed when the message arrives.
        this.activity.mSearchPanelShown = false;
        // Same search request as the editor action: message 9 to mSearchHandler with the input's
        // text.
        this.activity.mSearchHandler.sendMessage(this.activity.mSearchHandler.obtainMessage(9, input.getText().toString()));
    }
}
