/*
 * Service callbacks for TtsPlayer. An already activated service is stored and started at once;
 * otherwise a toast is shown and activation runs through onServiceBound. Disconnection clears the
 * service, so the next play() binds again, and posts MSG_INIT_FAILED.
 */
package com.tormelin.speech;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.tormelin.common.ToastUtil;
import com.fenlevel.swreader.R;
import com.snda.tts.service.a_2;

class TtsServiceConnection implements ServiceConnection
{
    final TtsPlayer player;
    
    TtsServiceConnection(final TtsPlayer player) {
        this.player = player;
    }
    
    public void onServiceConnected(final ComponentName name, final IBinder binder) {
        if (PlaySettings.isSndaActivated()) {
            this.player.ttsService = a_2.Stub.asInterface(binder);
            this.player.handler.sendEmptyMessage(TtsPlayer.MSG_START);
        }
        else {
            ToastUtil.show(R.string.snda_load_tip);
            this.player.onServiceBound(binder);
        }
    }
    
    public void onServiceDisconnected(final ComponentName name) {
        this.player.ttsService = null;
        this.player.handler.sendEmptyMessage(TtsPlayer.MSG_INIT_FAILED);
    }
}
