/*
 * Handles TTS service broadcasts for TtsPlayer. Speak-begin notifies the listener, and
 * speak-finish advances to the next sentence or ends the text. Quit or error while playing or
 * paused reports CODE_ERROR and pauses, and the error action ends playback.
 */
package com.tormelin.speech;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.snda.tts.service.b;

class TtsStatusReceiver extends BroadcastReceiver {
    final TtsPlayer player;
    
    TtsStatusReceiver(final TtsPlayer player) {
        this.player = player;
    }
    
    public void onReceive(final Context context, final Intent intent) {
        // Status broadcasts arrive under the app-package action with a type extra, matching the
        // filter built in play().
        if (intent.getAction().equals("com.fenlevel.swreader")) {
            final String type = intent.getExtras().getString("type");
            
            if (type.equals(b.STATUS_SPEAK_BEGIN)) {
                if (this.player.listener != null) {
                    this.player.listener.onPlayBegin();
                }
            } else if (type.equals(b.STATUS_SPEAK_FINISH)) {
                // At or past the last character, the cursor resets and the listener is told the
                // text ended. Otherwise the next search starts two past sentenceEnd: a sentence
                // ending at 29 gives sentenceEnd 30 and a new readOffset of 32.
                if (this.player.sentenceEnd >= this.player.reader.toText().length() - 1) {
                    this.player.sentenceEnd = 0;
                    this.player.readOffset = 0;
                    if (this.player.listener != null) {
                        this.player.listener.onEnd(null);
                    }
                    Log.e("SndaBookPlayer", "STATUS_SPEAK_FINISH");
                }
                else {
                    this.player.readOffset = this.player.sentenceEnd + 1 + 1;
                    this.player.play();
                }
            } else if (this.player.state != BasePlayer.STATE_STOPPED && this.player.state != BasePlayer.STATE_IDLE) {
                final boolean finished = type.equals(b.STATUS_QUIT);
                final boolean error = type.equals(b.STATUS_ERROR);
                
                if (finished || error) {
                    Log.e("SndaBookPlayer", "QUIT STOP:" + this.player.state + "-" + type);
                    
                    if (finished || error) {
                        this.player.firePlayEvent(BasePlayer.BitMasks.CODE_ERROR);
                    }
                    
                    this.player.pause();
                }
            }
        }
        else if (intent.getAction().equals(b.ACTION_ERROR)) {
            this.player.finishWithError();
        }
    }
}
