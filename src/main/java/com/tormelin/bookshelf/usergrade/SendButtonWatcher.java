/*
 * Makes the send button clickable only while the message field holds text, and switches its
 * background between the active selector and the idle drawable on every change.
 */
package com.tormelin.bookshelf.usergrade;

import android.text.Editable;
import android.text.TextWatcher;

import com.fenlevel.swreader.R;

class SendButtonWatcher implements TextWatcher {

    /*package*/final SmsDetailActivity activity;
    SendButtonWatcher(SmsDetailActivity act){
        this.activity = act;
    }
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any character counts, so a field holding only spaces still enables sending.
        if (s.length() > 0) {
            activity.sendButton.setClickable(true);
            activity.sendButton.setBackgroundResource(R.drawable.send_message_selector);
        } else {
            activity.sendButton.setClickable(false);
            activity.sendButton.setBackgroundResource(R.drawable.btn_fs);
        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
