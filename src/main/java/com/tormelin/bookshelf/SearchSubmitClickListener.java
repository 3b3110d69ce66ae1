/*
 * Search button handler that hides the keyboard and posts the field's text to the activity's
 * search handler.
 */
package com.tormelin.bookshelf;

import android.view.View;
import android.widget.EditText;

import com.tormelin.util.ClickGuard;

class SearchSubmitClickListener implements View.OnClickListener {
    final BookShelfActivity.ShelfPagerAdapter owner;
    private final EditText editText;

    SearchSubmitClickListener(BookShelfActivity.ShelfPagerAdapter owner, EditText editText) {
        this.owner = owner;
        this.editText = editText;
    }

    @Override
    public void onClick(View view) {
        ClickGuard.hideKeyboard(editText);
        if (owner.activity.mSearchHandler != null) {
            // Sends the same what 9 message as the keyboard search action, so the button and the
            // keyboard send identical requests.
            owner.activity.mSearchHandler.sendMessage(owner.activity.mSearchHandler.obtainMessage(9, editText.getText().toString()));
        }
    }
}
