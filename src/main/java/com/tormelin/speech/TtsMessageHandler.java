/*
 * Routes messages for TtsPlayer: MSG_START calls play(), MSG_INIT_FAILED shows an init error
 * toast, and any other code, such as the delayed 1 from scheduleRefresh, refreshes the progress
 * percent.
 */
package com.tormelin.speech;

import android.os.Handler;
import android.os.Message;

import com.tormelin.common.ToastUtil;
import com.fenlevel.swreader.R;

class TtsMessageHandler extends Handler
{
    final TtsPlayer player;
    
    TtsMessageHandler(final TtsPlayer player) {
        this.player = player;
    }
    
    public void handleMessage(final Message msg) {
        if (msg.what == TtsPlayer.MSG_START) {
            this.player.play();
        }
        else if (msg.what == TtsPlayer.MSG_INIT_FAILED) {
            ToastUtil.show(R.string.error_book_payer_init);
        }
        else {
            this.player.notifyProgress();
        }
    }
}
