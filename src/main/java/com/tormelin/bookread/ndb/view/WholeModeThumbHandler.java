package com.tormelin.bookread.ndb.view;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class WholeModeThumbHandler extends Handler {
    final WholeModeView owner;

    WholeModeThumbHandler(WholeModeView owner) {
        super();
        this.owner = owner;
    }
    @Override
    public void handleMessage(Message msg) {
        if(owner.thumbBottom != null) {
            // 5 hides the footer bar; 6 shows it and schedules a hide 3 s later. These match
            // MSG_HIDE_THUMB and MSG_SHOW_THUMB.
            if (msg.what == 5) {
                owner.thumbBottom.setVisibility(View.INVISIBLE);
            } else if (msg.what == 6) {
                owner.thumbBottom.setVisibility(View.VISIBLE);
                sendEmptyMessageDelayed(5, 3000L);
            }
        }
    }
}
