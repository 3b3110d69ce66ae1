// Stand-in for the base of the speech SDK's sessions (com.iflytek.cloud.msc): one synthesis,
// voiceprint or search run, which can be cancelled.
package com.iflytek.cloud.msc.module;

public abstract class SpeechSession {
	public abstract void cancel();
}
