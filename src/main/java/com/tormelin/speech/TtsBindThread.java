/*
 * Background thread that wraps the bound binder as the TTS service interface and activates it. On
 * success it posts MSG_START; on failure it ends playback and posts MSG_INIT_FAILED. The waiting
 * indicator is hidden in both cases.
 */
package com.tormelin.speech;

import android.os.IBinder;
import android.os.RemoteException;

import com.snda.tts.service.a_2;

class TtsBindThread extends Thread {
    final TtsPlayer player;
    private final IBinder binder;
    
    TtsBindThread(final TtsPlayer player, final IBinder binder) {
        this.player = player;
        this.binder = binder;
    }
    
    @Override
    public void run() {
        this.player.ttsService = a_2.Stub.asInterface(this.binder);
        try {
            this.player.ttsService.activate();
            // Setting this flag lets later connections skip activation and start at once.
            PlaySettings.setSndaActivated(true);
            this.player.handler.sendEmptyMessage(TtsPlayer.MSG_START);
        }
        catch (RemoteException e) {
            this.player.finishWithError();
            e.printStackTrace();
            this.player.handler.sendEmptyMessage(TtsPlayer.MSG_INIT_FAILED);
        }
        finally {
            this.player.hideWaiting();
        }
    }
}
