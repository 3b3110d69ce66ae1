/*
 * Receives synthesized audio from TtsEngine for SynthesizerPlayer and appends each chunk to the
 * player's PcmBuffer. It starts PcmPlayer once enough audio is buffered, reading and writing the
 * player's shared fields playStarted, bufferTime and listener.
 */
package com.iflytek.cloud.speech;

import com.iflytek.cloud.msc.util.PerfLogger;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 从合成过程接到数据后进行播放
 * 
 *
 */
class SynthesizerCallback implements TtsListener {
	final SynthesizerPlayer player;
	
	SynthesizerCallback(SynthesizerPlayer player) {
		
		this.player = player;
	}

	@Override
	public void onBegin() {

	}

	@Override
	public void onEnd(SpeechError error) {
		// Only failures are reported here; a normal end reaches the user through
		// PlaybackListener.onCompleted once playback finishes.
		if (player.listener != null && error != null) {
			player.listener.onEnd(error);
			player.pcmPlayer.stop();

		}
		PerfLogger.save(player.context, "tts_");
	}

	@Override
	public void onBufferReceived(ArrayList<byte[]> dataBufs, int charPercent, int beginPos, int endPos) {
		if (player.listener != null)
			player.listener.onBufferPercent(charPercent, beginPos, endPos);
		try {
			PerfLogger.appendInfo("pcm data arrived:", "percent=" + charPercent + ",text begindex=" + beginPos + ",endindex" + endPos);

			player.player.writeStream(dataBufs, charPercent, beginPos, endPos);

			// playStarted makes playback start once per playText call; readyToPlay decides from
			// bufferTime when the buffer holds enough audio.
			if (!player.playStarted && player.player.readyToPlay(player.bufferTime)) {
				player.playStarted = true;
				player.pcmPlayer.play(player.player, player.playCallback);
				if (player.listener != null)
					player.listener.onPlayBegin();
			}

		} catch (IOException e) {
			e.printStackTrace();
			onEnd(new SpeechError(14, 30000));
			player.cancel();
		}
	}

	@Override
	public void onComplete() {
		PerfLogger.save(player.context, "tts_");
	}

}
