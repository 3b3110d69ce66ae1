package com.tormelin.bookshelf.usergrade;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import java.io.Serializable;

/**
 * Finishes the detail screen on MSG_FINISH and hands back a result: the pending entry to remove,
 * or else the newest entry so the caller can show it.
 */
class SmsDetailFinishHandler extends Handler {

    /*package*/final SmsDetailActivity activity;

    SmsDetailFinishHandler(SmsDetailActivity act){
        this.activity = act;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case SmsDetailActivity.MSG_FINISH: {
                Intent intent = new Intent();
                intent.putExtra("isEmpty", activity.pending);
                if (activity.pending) {
                    intent.putExtra("removeEntry", activity.detailEntry);
                } else if (activity.entries != null && !activity.entries.isEmpty()) {
                    // The last element of entries counts as the newest. Nothing is added when the
                    // list is null or empty.
                    intent.putExtra("lastSendEntry", (Serializable) activity.entries.get(activity.entries.size() - 1));
                }
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
                break;
            }
        }
    }
}
