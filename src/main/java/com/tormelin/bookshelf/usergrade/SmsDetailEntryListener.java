/*
 * Resend action for the chat list. It ignores a null holder or entry, and stops when the network
 * check for QT requests returns non-zero; otherwise it asks the activity to send the entry again
 * to entry.uid.
 */
package com.tormelin.bookshelf.usergrade;

import com.tormelin.common.net.NetRequest;
import com.tormelin.zone.personal.MessageMetaData;

class SmsDetailEntryListener implements MessageListAdapter.OnMessageActionListener {

    /*package*/ final SmsDetailActivity activity;
    SmsDetailEntryListener(SmsDetailActivity act){
        this.activity = act;
    }

    @Override
    public void onMessageAction(MessageListAdapter.MessageViewHolder holder, MessageMetaData.Entry entry) {
        if (holder == null || entry == null) return;
        if (NetRequest.check(NetRequest.RequestType.QT) != 0) return;

        activity.sendMessage(entry.uid, entry);
    }
}
