/*
 * Background thread that sends one chat message as request 41000 and records whether it arrived.
 * It fills a NetWriter with the client id, recipient, text and an optional unread-count source,
 * then makes a blocking request. It marks the stored entry as sent or failed through the
 * activity's dbHelper, which must exist before the thread runs. It then moves to the UI thread to
 * reload the list through SendSuccessRefresher or SendFailureRefresher.
 */
package com.tormelin.bookshelf.usergrade;

import android.os.Looper;
import android.widget.Toast;

import com.tormelin.common.net.NetRequest;
import com.tormelin.util.ClickGuard;
import com.tormelin.netprotocol.NdDataConst;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.zone.personal.MessageMetaData;

class SendMessageThread extends Thread {
    private final MessageMetaData.Entry entry;
    private final String toUserId;
    /*package*/final SmsDetailActivity activity;

    SendMessageThread(SmsDetailActivity act, String uid, MessageMetaData.Entry e) {
        this.activity = act;
        this.toUserId = uid;
        this.entry = e;
    }

    @Override
    public void run() {
        // Starts true and is cleared by a bad reply or any exception, so the single check at the
        // end covers every failure path.
        boolean success = true;
        try {

            NetWriter writer = new NetWriter();
            writer.append("ClientId", ClickGuard.getClientId());
            writer.append("ToUserId", toUserId);
            writer.append("Message", entry.msg);
            // Source is added only when there are unread messages, e.g. 3 unread adds Source=3.
            if (activity.unreadCount > 0) {
                writer.append("Source", activity.unreadCount);
            }

            String url = writer.url(41000);
            // Blocking call; this thread waits here for the reply.
            ProtocolData.BaseResponse response = new NetRequest(Looper.getMainLooper()).pullSync(NetRequest.RequestType.ACT, 41000, url.toString(), ProtocolData.BaseResponse.class);
            // A null reply counts as a failure, the same as a non-OK result.
            if (response == null || response.resultState != NdDataConst.RESULT_OK) {
                success = false;
            } else {
                // 发送成功
                if (response.resultState == NdDataConst.RESULT_OK) {
                    activity.dbHelper.updateSendState(true, entry);
                    try {
                        // List views may only be changed on the UI thread, so the refresh is
                        // posted there.
                        activity.runOnUiThread(new SendSuccessRefresher(this));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(activity, response.errMsg, Toast.LENGTH_SHORT).show();
                    success = false;
                }
            }

        } catch (Exception e) {
            success = false;
            e.printStackTrace();
        }

        // The stored entry is flagged as unsent before the list reloads on the UI thread.
        if (!success) {
            if (entry != null) {
                activity.dbHelper.updateSendState(false, entry);
            }
            activity.runOnUiThread(new SendFailureRefresher(this));
        }
    }
}
