// Stand-in for the vendor speech-service client's utility (com.iflytek.speech.SpeechUtility):
// keeps the app id and knows the speech-service app (the component) the client needs on the
// device. Its download address is a file of the book-server stand-in, named after the component's
// package and asked for with the app id.
package com.iflytek.speech;

import android.content.Context;
import android.content.pm.PackageManager;

import com.tormelin.standin.BookServerData;

public class SpeechUtility {
	/** The package of the speech-service app */
	static final String COMPONENT = "com.iflytek.speechcloud";
	/** The init code when the speech-service app is not installed */
	static final int NO_COMPONENT = 21001;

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

	/** The download address of the speech-service app. */
	public String getComponentUrl() {
		return BookServerData.HOST + "/files/speech/" + COMPONENT + ".apk?appid=" + appId;
	}

	/** Whether the package manager knows the speech-service app. */
	static boolean isComponentInstalled(Context context) {
		try {
			context.getPackageManager().getPackageInfo(COMPONENT, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
