/*
 * Forwards PcmPlayer playback events to the SynthesizerPlayer's listener. It reads player.listener
 * at each call, so it follows whatever playText last registered.
 */
package com.iflytek.cloud.speech;

import com.iflytek.cloud.player.PcmPlayer;

/**
 * 用于转发播放过程中的回调到用户
 * 
 *
 */
class PlaybackListener implements PcmPlayer.PlayListener {
	final SynthesizerPlayer player;
	PlaybackListener(SynthesizerPlayer player) {
		
		this.player = player;
	}

	@Override
	public void onPaused() {
		if (player.listener != null)
			player.listener.onPlayPaused();
	}

	@Override
	public void onPercent(int charPercent, int beginPos, int endPos) {
		if (player.listener != null)
			player.listener.onPlayPercent(charPercent, beginPos, endPos);
	}

	@Override
	public void onError(SpeechError error) {
		// On a playback error the player is stopped and synthesis cancelled, but only when a
		// listener is set; with none, the error has no effect here.
		if (player.listener != null) {
			player.listener.onEnd(error);
			if (player.pcmPlayer != null)
				player.pcmPlayer.stop();
			if (player.engine != null)
				player.engine.cancel();
		}
	}

	@Override
	public void onResumed() {
		if (player.listener != null)
			player.listener.onPlayResumed();
	}

	@Override
	public void onCompleted() {
		if (player.listener != null)
			player.listener.onEnd(null);
	}

}
