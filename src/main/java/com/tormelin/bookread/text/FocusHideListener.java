/*
 * Hides the soft keyboard for a view as soon as that view loses focus; gaining focus does nothing.
 */
package com.tormelin.bookread.text;

import android.view.View;

import com.tormelin.util.ClickGuard;

class FocusHideListener implements View.OnFocusChangeListener {
    final ReplyCommentActivity activity;

    FocusHideListener(ReplyCommentActivity activity) {
        this.activity = activity;
    }

    public void onFocusChange(View view, boolean hasFocus) {
        if (!hasFocus) {
            ClickGuard.hideKeyboard(view);
        }

    }
}
