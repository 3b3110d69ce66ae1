/*
 * Handles clicks on the message detail page by view id: the back view, the load-more button and
 * the send button. It reads and changes the activity's fields directly, relying on loadMessages to
 * refill activity.messages and on sendMessage to deliver an entry already stored in the database.
 */
package com.tormelin.bookshelf.usergrade;

import java.text.SimpleDateFormat;
import java.util.Date;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.tormelin.zone.personal.MessageMetaData;
import com.fenlevel.swreader.R;

/**
 * 私信页点击：返回、加载更早的消息、发送
 */
class SmsDetailClickListener implements View.OnClickListener {
    /*package*/ final SmsDetailActivity activity;

    SmsDetailClickListener(SmsDetailActivity act) {
        this.activity = act;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.common_back) {
            // Same as the Back key: messages are marked read before the page closes.
            activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        } else if (id == SmsDetailActivity.LOAD_MORE_BUTTON_ID) {
            // Asks for 20 more than currently shown, e.g. 30 shown loads 50, then jumps to the top
            // where the older ones appear.
            int shown = activity.messages == null ? 0 : activity.messages.size();
            activity.loadMessages(shown + 20);
            activity.listView.setSelection(0);
        } else if (id == R.id.btn_send_1) {
            send();
        }
    }

    /**
     * The message is stored first (as not yet sent) and shown, then sent on a worker thread,
     * which updates its send state.
     */
    private void send() {
        String text = activity.messageInput.getText().toString();
        // Blank input or no known peer sends nothing and keeps the typed text.
        if (TextUtils.isEmpty(text.trim()) || activity.peerEntry == null) {
            return;
        }
        MessageMetaData.Entry entry = new MessageMetaData.Entry();
        entry.uid = activity.peerEntry.uid;
        entry.nickName = activity.peerEntry.nickName;
        entry.headUrl = activity.peerEntry.headUrl;
        entry.msg = text;
        // Flagged as the local user's own reply, already read and not yet sent.
        entry.isRead = true;
        entry.isReply = true;
        entry.sendSuccess = false;
        entry.ts = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        entry.showTime = activity.dbHelper.ifShowTime(entry.uid, entry.ts);
        activity.dbHelper.addMessage(entry);

        activity.messageInput.setText("");
        int shown = activity.messages == null ? 0 : activity.messages.size();
        // One more than before so the new entry is included, then the list scrolls to the last
        // row.
        activity.loadMessages(shown + 1);
        activity.listView.setSelection(activity.messages.size() - 1);

        activity.sendMessage(entry.uid, entry);
    }
}
