/*
 * Main-thread handler that, on message -1, opens the message store for the current user the first
 * time it is needed. It reads up to 20 messages with the current peer, then reloads the list and
 * scrolls to its last row. Any failure is only logged.
 */
package com.tormelin.bookshelf.usergrade;

import android.os.Handler;
import android.os.Message;

import com.tormelin.changdulib.util.Logger;
import com.tormelin.zone.personal.MessageMetaDBHelper;

/**
 * 加载消息
 */
class LoadMessagesHandler extends Handler{

    /*package*/final SmsDetailActivity activity;

    LoadMessagesHandler(SmsDetailActivity act){
        this.activity = act;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case -1: {
                try {
                    // Loading happens once: if messages is already set, or there is no peer, the
                    // existing list is reused.
                    if (activity.messages == null && activity.peerEntry != null) {
                        activity.dbHelper = new MessageMetaDBHelper(SmsDetailActivity.getUid() + "");
                        activity.messages = activity.dbHelper.getMessage(activity.peerEntry.uid,
                                Integer.valueOf(20));
                    }
                    // Asks for one more than the count now held, e.g. 20 held gives 21.
                    activity.loadMessages(activity.messages.size() + 1);
                    activity.listView.setSelection(activity.messages.size() - 1);
                } catch (Exception ex) {
                    Logger.e(ex);
                }
                break;
            }
        }
    }
}
