/*
 * Receives the synthesizer's callbacks and re-posts each one through player.runOnUiThread as a
 * small task that calls the player's listener. The tasks read player.listener when they run rather
 * than when they are posted, so a listener cleared in between is skipped.
 */
package com.tormelin.speech;

import android.os.RemoteException;

import com.iflytek.speech.SynthesizerListener;

class TtsSynthesizerListener extends SynthesizerListener.Stub {
	final TtsPlayer2 player;

	TtsSynthesizerListener(TtsPlayer2 player) {
		this.player = player;
	}

	@Override
	public void onBufferProgress(int percent) throws RemoteException {
		player.runOnUiThread(new BufferProgressTask(this,percent));
	}

	@Override
	public void onCompleted(int code) throws RemoteException {
		// A non-zero completion code still ends speaking, so the listener gets onEnd for it too.
		player.runOnUiThread(new CompletedTask(this));
	}

	@Override
	public void onSpeakBegin() throws RemoteException {
		player.runOnUiThread(new SpeakBeginTask(this));
	}

	@Override
	public void onSpeakPaused() throws RemoteException {
		player.runOnUiThread(new SpeakPausedTask(this));
	}

	@Override
	public void onSpeakProgress(int percent) throws RemoteException {
		player.runOnUiThread(new SpeakProgressTask(this, percent));
	}

	@Override
	public void onSpeakResumed() throws RemoteException {
		player.runOnUiThread(new SpeakResumedTask(this));
	}
}
