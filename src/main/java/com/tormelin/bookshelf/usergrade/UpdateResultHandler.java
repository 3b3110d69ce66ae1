/*
 * Main-thread handler for the profile update reply from UpdateUserInfoTask. It hides the waiting
 * indicator the task showed, passes a BaseResponse on to the task's handleResponse, and shows an
 * edit-failed toast when msg.obj is null or some other type.
 */
package com.tormelin.bookshelf.usergrade;

import android.os.Handler;
import android.os.Message;

import com.tormelin.BaseActivity;
import com.tormelin.common.ToastUtil;
import com.tormelin.netprotocol.ProtocolData;
import com.fenlevel.swreader.R;

class UpdateResultHandler extends Handler {

    /*packages*/ final UpdateUserInfoTask owner;

    UpdateResultHandler(UpdateUserInfoTask task){
        this.owner = task;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (owner.activity != null && owner.activity instanceof BaseActivity)
            ((BaseActivity) owner.activity).hideWaiting();

        // requestUpdate already turns non-OK replies into null, so those also end at the failure
        // toast.
        ProtocolData.BaseResponse res = (msg.obj != null && msg.obj instanceof ProtocolData.BaseResponse) ? (ProtocolData.BaseResponse) msg.obj : null;

        if (res != null) {
            owner.handleResponse(res);
        } else {
            ToastUtil.show(R.string.usergrade_edit_fail);
        }
    }
}
