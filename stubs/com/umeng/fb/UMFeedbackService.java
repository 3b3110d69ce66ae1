// Stand-in for the Umeng feedback SDK (com.umeng.fb.UMFeedbackService): the vendor's feedback
// screen and reply notifications. There is no feedback service here, so the calls are only
// recorded in the log.
package com.umeng.fb;

import android.content.Context;
import android.util.Log;

public class UMFeedbackService {
	private static final String TAG = "UMFeedbackService";

	public static void openUmengFeedbackSDK(Context context) {
		Log.i(TAG, "feedback screen requested");
	}

	public static void enableNewReplyNotification(Context context, NotificationType type) {
		Log.i(TAG, "reply notification: " + type);
	}
}
