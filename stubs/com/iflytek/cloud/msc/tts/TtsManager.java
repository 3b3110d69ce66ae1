// Stand-in for the speech SDK's synthesis engine (com.iflytek.cloud.msc.tts.TtsManager): the
// vendor's native and cloud engine is replaced by Android's TextToSpeech, which synthesizes on the
// device, so no bytes go over the network.
package com.iflytek.cloud.msc.tts;

import android.content.Context;
import android.speech.tts.TextToSpeech;

public class TtsManager {
	private static TextToSpeech tts;
	private static volatile boolean sessionStarted = false;

	public static synchronized void init(Context context, String params) throws Exception {
		if (tts == null) {
			tts = new TextToSpeech(context, null);
		}
	}

	public static synchronized boolean uninit() {
		if (tts != null) {
			tts.shutdown();
			tts = null;
		}
		sessionStarted = false;
		return true;
	}

	static synchronized TextToSpeech getTextToSpeech() {
		return tts;
	}

	/** Bytes sent or received over the network ("upflow", "downflow"): none on the device. */
	public static int getFlowBytes(String name) {
		return 0;
	}

	public static boolean isSessionStarted() {
		return sessionStarted;
	}

	static void setSessionStarted(boolean started) {
		sessionStarted = started;
	}
}
