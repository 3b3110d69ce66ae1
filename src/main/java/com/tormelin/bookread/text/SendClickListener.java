package com.tormelin.bookread.text;

import android.view.View;

class SendClickListener implements View.OnClickListener {
    final ReplyCommentActivity activity;

    SendClickListener(ReplyCommentActivity activity) {
        this.activity = activity;
    }

    /**
     * The send button's listener routes to confirmExit, not to submitComment.
     */
    public void onClick(View view) {
        this.activity.confirmExit();
    }
}
