/*
 * Shows the outcome of a submission on the reply screen and hides the waiting indicator first for
 * every message. Message 0 toasts success, hides the keyboard, sets RESULT_OK and finishes the
 * activity 200 ms later through finishHandler. Message 1 toasts the server text, or a generic
 * failure when that text is missing or empty.
 */
package com.tormelin.bookread.text;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;

import com.tormelin.common.ToastUtil;
import com.tormelin.util.ClickGuard;
import com.fenlevel.swreader.R;

class ReplyResultHandler extends Handler {
    final ReplyCommentActivity activity;

    ReplyResultHandler(ReplyCommentActivity activity) {
        this.activity = activity;
    }

    public void handleMessage(Message msg) {
        this.activity.hideWaiting();
        switch (msg.what) {
            case 0:
                // pyhFlag picks the comment wording over the reply wording, for the success and
                // the failure toasts alike.
                if (this.activity.pyhFlag) {
                    ToastUtil.show(R.string.comment_successed, Gravity.CENTER, 0);
                } else {
                    ToastUtil.show(R.string.reply_successed, Gravity.CENTER, 0);
                }

                ClickGuard.hideKeyboard(this.activity.rootView);
                this.activity.setResult(-1);
                this.activity.finishHandler.sendEmptyMessageDelayed(ReplyCommentActivity.MSG_FINISH, 200L);
                break;
            case 1:
                String text = null;
                if (msg.obj != null) {
                    text = (String)msg.obj;
                }

                if (TextUtils.isEmpty(text)) {
                    if (this.activity.pyhFlag) {
                        ToastUtil.show(R.string.comment_failed, Gravity.CENTER, 0);
                    } else {
                        ToastUtil.show(R.string.reply_failed, Gravity.CENTER, 0);
                    }
                } else {
                    ToastUtil.show(text, Gravity.CENTER, 0);
                }
                break;
            default:
                super.handleMessage(msg);
        }

    }
}
