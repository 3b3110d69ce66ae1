// Stand-in for the speech SDK's synthesis callback (com.iflytek.cloud.speech.TtsListener):
// synthesized PCM arrives in buffers with the share of the text done and the text positions.
package com.iflytek.cloud.speech;

import java.util.ArrayList;

public interface TtsListener {
	void onBegin();

	void onEnd(SpeechError error);

	void onBufferReceived(ArrayList<byte[]> dataBufs, int charPercent, int beginPos, int endPos);

	void onComplete();
}
