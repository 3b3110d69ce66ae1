// Stand-in for the task class of an outside TTS app's service (com.snda.tts.service.TtsTask):
// one piece of text to speak, and the package of the caller, whose name is the action of the
// status broadcasts sent back for it.
package com.snda.tts.service;

public class TtsTask {
	public String text;
	public String packageName;

	public TtsTask() {
	}
}
