package com.tormelin.speech;

import android.util.Log;

import com.tormelin.common.ToastUtil;
import com.iflytek.speech.ISpeechModule;
import com.iflytek.speech.InitListener;
import com.fenlevel.swreader.R;

/**
 * Engine init result handler. On 0 it notifies readyCallback and starts speaking. On 21001 it
 * downloads the engine. Any other code destroys the synthesizer so play() rebuilds it, then fires
 * stop 770.
 */
class TtsInitListener implements InitListener {
	final TtsPlayer2 player;

	TtsInitListener(TtsPlayer2 player) {
		this.player = player;
	}
	@Override
	public void onInit(ISpeechModule module, final int code) {
		// Hides the waiting indicator shown by play() on every outcome.
		player.hideWaiting();
		if (code == 0) {
			if (player.readyCallback != null)
				player.readyCallback.onReady();
			player.startSpeaking();
		} else if (code == 21001) {
			player.downloadEngine("https://img.reader.example/resource/ViaFly.apk");
		} else {
			String msg = "init speak error : " + code;
			Log.e(TtsPlayer2.TAG, msg);
			ToastUtil.show(R.string.error_iflytek_init);
			if (player.synthesizer != null) {
					player.synthesizer.destory();
					player.synthesizer = null;
			}
			player.fireStopEvent(BasePlayer.BitMasks.CODE_STOP);
		}
	}
}
