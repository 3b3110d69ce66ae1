package com.tormelin.bookread.text;

import android.view.View;

class SendClickListener implements View.OnClickListener {
    final ReplyCommentActivity activity;

    SendClickListener(ReplyCommentActivity activity) {
        this.activity = activity;
    }

    /**
     * Bound to the back button (tv_back), so leaving goes through confirmExit; the send button
     * (tv_send) has NetCheckClickListener, which submits.
     */
    public void onClick(View view) {
        this.activity.confirmExit();
    }
}
