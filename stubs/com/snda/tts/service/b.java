// Stand-in for the constants of an outside TTS app's service (com.snda.tts.service.b): the
// "type" extra of the status broadcasts it sends to the caller's package action, and the actions
// it broadcasts.
package com.snda.tts.service;

public class b {
	public static final String STATUS_SPEAK_BEGIN = "speak_begin";
	public static final String STATUS_SPEAK_FINISH = "speak_finish";
	public static final String STATUS_ERROR = "speak_error";
	public static final String STATUS_QUIT = "speak_quit";

	public static final String ACTION_STATUS = "com.snda.tts.service.STATUS";
	public static final String ACTION_ERROR = "com.snda.tts.service.ERROR";

	private b() {
	}
}
