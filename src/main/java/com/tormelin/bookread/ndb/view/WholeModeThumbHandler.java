/*
 * Shows and hides the owner's footer bar, thumbBottom, for the two thumb codes defined in
 * WholeModeView, and ignores any other code. Nothing happens while the bar is null, and that
 * includes a hide that is already queued.
 */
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
            // MSG_HIDE_THUMB hides the footer bar; MSG_SHOW_THUMB shows it and schedules a hide
            // 3 s later.
            if (msg.what == WholeModeView.MSG_HIDE_THUMB) {
                owner.thumbBottom.setVisibility(View.INVISIBLE);
            } else if (msg.what == WholeModeView.MSG_SHOW_THUMB) {
                owner.thumbBottom.setVisibility(View.VISIBLE);
                sendEmptyMessageDelayed(WholeModeView.MSG_HIDE_THUMB, 3000L);
            }
        }
    }
}
