/*
 * Handler that closes its ReplyCommentActivity when it receives MSG_FINISH. The exit dialog and a
 * successful reply both post that message with a 200 ms delay.
 */
package com.tormelin.bookread.text;

import android.os.Handler;
import android.os.Message;

class FinishHandler2 extends Handler {
    final ReplyCommentActivity activity;

    FinishHandler2(ReplyCommentActivity activity) {
        this.activity = activity;
    }

    public void handleMessage(Message msg) {
        switch (msg.what) {
            case ReplyCommentActivity.MSG_FINISH:
                this.activity.finish();
                break;
            default:
                super.handleMessage(msg);
        }
    }
}
