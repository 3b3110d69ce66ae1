// Stand-in for the speech SDK's data callback (com.iflytek.cloud.speech.SpeechListener).
package com.iflytek.cloud.speech;

import android.os.Bundle;

public interface SpeechListener {
	void onData(byte[] data);

	void onEnd(SpeechError error);

	void onEvent(int eventType, Bundle bundle);
}
