/*
 * A handler for CommentActivity: message 2 finishes the activity, and every other message gets the
 * default Handler behaviour.
 */
package com.tormelin.bookread.text;

import android.os.Handler;
import android.os.Message;

class CommentHandler2 extends Handler {
    final CommentActivity activity;

    CommentHandler2(CommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 2:
                activity.finish();
                break;
			default:
				super.handleMessage(msg);
				break;
		}
	}
}
