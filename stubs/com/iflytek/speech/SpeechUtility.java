// Stand-in for the vendor speech-service client's utility (com.iflytek.speech.SpeechUtility):
// keeps the app id; the download address of the service app is not known here.
package com.iflytek.speech;

import android.content.Context;

public class SpeechUtility {
	private static SpeechUtility utility;
	private String appId;

	private SpeechUtility() {
	}

	public static synchronized SpeechUtility getUtility(Context context) {
		if (utility == null) {
			utility = new SpeechUtility();
		}
		return utility;
	}

	public void setAppid(String appId) {
		this.appId = appId;
	}

	/** The download address of the speech-service app: none in this stand-in. */
	public String getComponentUrl() {
		return "";
	}
}
