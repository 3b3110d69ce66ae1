/*
 * Handles the server reply to a comment submission. A login-required result opens the login
 * screen. actionNewStatus 1 signals success to the submit handler and broadcasts the response
 * through EventBroker, first under "replay_comment_callback", then under the comment id. Any other
 * status, or a network error, sends message 1, carrying the server's text when there is one.
 */
package com.tormelin.bookread.text;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.tormelin.common.EventBroker;
import com.tormelin.common.net.NetCallback;
import com.tormelin.common.net.NetRequest;
import com.tormelin.netprotocol.NdDataConst;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.sessionmanage.UserLoginActivity;

import java.util.ArrayList;
import java.util.HashMap;

class ReplyPullCallback implements NetCallback {
    final ReplyCommentActivity activity;
    private final HashMap params;

    ReplyPullCallback(ReplyCommentActivity activity, HashMap params) {
        this.activity = activity;
        this.params = params;
    }

    public void onPulled(int requestCode, Object data, NetRequest.PullTag tag) {
        this.handleResponse(requestCode, (ProtocolData.Response_7001)data, tag);
    }

    public void handleResponse(int requestCode, ProtocolData.Response_7001 response, NetRequest.PullTag tag) {
        // 10003: the user has to log in first
        if (response.resultState == NdDataConst.RESULT_NEED_LOGIN) {
            Intent intent = new Intent(this.activity, UserLoginActivity.class);
            this.activity.startActivity(intent);
        } else {
            Bundle bundle;
            if (response.actionNewStatus == 1) {
                // Message 0 is the success case in ReplyResultHandler, which toasts, sets
                // RESULT_OK and schedules the finish.
                this.activity.submitHandler.sendEmptyMessage(0);
                bundle = new Bundle();
                bundle.putSerializable("action_data", response);
                EventBroker.getInstance().dispatch("replay_comment_callback", bundle);
                String commentId = (String)this.params.get("commentid");
                // formList is replaced after the first dispatch. Listeners on the comment id
                // therefore get a response whose form list holds only the activity's commentForm,
                // in the same bundle, which now also carries "command_id".
                response.formList = new ArrayList();
                response.formList.add(this.activity.commentForm);
                bundle.putString("command_id", commentId);
                EventBroker.getInstance().dispatch(commentId, bundle);
            } else {
                Message message = this.activity.submitHandler.obtainMessage(1, response.message);
                message = this.activity.submitHandler.obtainMessage(1, response.message);
                this.activity.submitHandler.sendMessage(message);
            }
        }

    }

    public void onError(int requestCode, int errorCode, NetRequest.PullTag tag) {
        this.activity.submitHandler.sendEmptyMessage(1);
    }
}
