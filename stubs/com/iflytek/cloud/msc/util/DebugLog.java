// Stand-in for the speech SDK's debug log (com.iflytek.cloud.msc.util.DebugLog).
package com.iflytek.cloud.msc.util;

import android.util.Log;

public class DebugLog {
	private static final String TAG = "MscSpeechLog";

	public static void log(String message) {
		Log.d(TAG, String.valueOf(message));
	}
}
