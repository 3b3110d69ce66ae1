// Stand-in for the speech SDK's voiceprint callback (com.iflytek.cloud.speech.VerifyListener).
package com.iflytek.cloud.speech;

public interface VerifyListener {
	void onBegin();

	void onResult(VerifyResult result);

	void onError(VerifyResult result, SpeechError error);

	void onData(byte[] buf);

	void onEndOfSpeech();

	void onCancel();
}
