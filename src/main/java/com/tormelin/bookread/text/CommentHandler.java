/*
 * Reports the result of posting a comment. what 0 means success and what 1 means failure; each
 * toasts the server text in obj when non-empty, or a default string. On success it also hides the
 * keyboard, sets RESULT_OK and asks uiHandler for message 2 after 200 ms. Other codes go to the
 * base Handler.
 */
package com.tormelin.bookread.text;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.tormelin.common.ToastUtil;
import com.tormelin.util.ClickGuard;
import com.fenlevel.swreader.R;

class CommentHandler extends Handler {

    final CommentActivity activity;

    CommentHandler(CommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        activity.hideWaiting();
        switch (msg.what) {
            case 0: {
                // obj may be null or an empty string; TextUtils.isEmpty treats both as no text, so
                // the default success string is shown.
                String content = null;
                if (msg.obj != null)
                    content = (String) msg.obj;
                if(TextUtils.isEmpty(content) ){
                    ToastUtil.show(R.string.comment_successed, 17, 0);
                }else{
                    ToastUtil.show(content, 17, 0);
                }
                ClickGuard.hideKeyboard(activity.commentEdit);
                activity.setResult(Activity.RESULT_OK);
                // The 200 ms delay lets the keyboard hide and the toast start before uiHandler
                // acts on message 2.
                activity.uiHandler.sendEmptyMessageDelayed(2
                        , 200);
                break;
            }
            case 1: {
                String content = null;
                if (msg.obj != null)
                    content = (String) msg.obj;
                if (TextUtils.isEmpty(content)) {
                    ToastUtil.show(R.string.comment_failed, 17, 0);
                } else {
                    ToastUtil.show(content, 17, 0);
                }
                break;
            }
            default:
                super.handleMessage(msg);
                break;
        }
    }
}
