/*
 * Send-button handler for the reply screen. It submits the comment only when a network connection
 * is available; otherwise it shows a centered connection-failure toast and submits nothing.
 */
package com.tormelin.bookread.text;

import android.view.Gravity;
import android.view.View;

import com.tormelin.common.ToastUtil;
import com.tormelin.download.DownloadHelper;
import com.fenlevel.swreader.R;

class NetCheckClickListener implements View.OnClickListener {
    final ReplyCommentActivity activity;

    NetCheckClickListener(ReplyCommentActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        if (DownloadHelper.isNetworkAvailable()) {
            this.activity.submitComment();
        } else {
            ToastUtil.show(R.string.common_message_netConnectFail, Gravity.CENTER, 0);
        }

    }
}
