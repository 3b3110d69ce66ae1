// Stand-in for the speech SDK's recognition callback (com.iflytek.cloud.speech.RecognizerListener).
package com.iflytek.cloud.speech;

import java.util.ArrayList;

public interface RecognizerListener {
	void onEnd(SpeechError error);

	void onVolumeChanged(int volume);

	void onBeginOfSpeech();

	void onEndOfSpeech();

	void onResults(ArrayList results, boolean isLast);

	void onCancel();
}
