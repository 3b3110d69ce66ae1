// Stand-in for the speech SDK's recognizer (com.iflytek.cloud.speech.RecognizerEngine): speech
// recognition is a cloud service not served here, so only the callback holder exists.
package com.iflytek.cloud.speech;

public class RecognizerEngine {
	public class RecognizerCallback {
		RecognizerListener listener = null;

		public RecognizerCallback(RecognizerListener listener) {
			this.listener = listener;
		}
	}
}
