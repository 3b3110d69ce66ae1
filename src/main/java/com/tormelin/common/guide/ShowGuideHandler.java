/*
 * Defers a guide until its anchor view is attached to a window: message 0 either calls
 * WizardGuide.showGuide or re-posts itself 300 ms later, and it stops as soon as the activity is
 * finishing.
 */
package com.tormelin.common.guide;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import android.view.View;

import com.tormelin.common.guide.WizardGuide.GuideType;

/**
 * 消息0：view已显示在窗口上时显示引导，否则300毫秒后再试，最多10次（页面结束后不再重试）
 */
class ShowGuideHandler extends Handler {
	private static final long RETRY_DELAY_MS = 300L;
	private static final int MAX_RETRIES = 10;

	private final Activity activity;
	private final View view;
	private final GuideType type;
	private int retries = 0;

	ShowGuideHandler(Activity activity, View view, GuideType type) {
		this.activity = activity;
		this.view = view;
		this.type = type;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what != 0 || activity == null || activity.isFinishing()) {
			return;
		}
		if (view != null && view.getWindowToken() == null) {
			// Post-increment allows ten delayed retries (counts 0 to 9); the next unattached check
			// just returns. A null view skips the wait and shows the guide at once.
			if (retries++ < MAX_RETRIES) {
				sendEmptyMessageDelayed(0, RETRY_DELAY_MS);
			}
			return;
		}
		WizardGuide.showGuide(activity, type);
	}
}
