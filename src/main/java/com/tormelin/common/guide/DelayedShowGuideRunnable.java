/*
 * run() schedules the real check delayMs later; only then, if the activity is not finishing and
 * the guide of that type has not been shown, is the guide presented.
 */
package com.tormelin.common.guide;

import android.app.Activity;
import android.os.Handler;

import com.tormelin.common.guide.WizardGuide.GuideListener;
import com.tormelin.common.guide.WizardGuide.GuideType;

/**
 * 在界面线程中延时delayMs毫秒显示引导；到时已显示过的引导不再显示
 */
class DelayedShowGuideRunnable implements Runnable {
	private final int delayMs;
	private final Activity activity;
	private final GuideType type;
	private final GuideListener listener;

	DelayedShowGuideRunnable(int delayMs, Activity activity, GuideType type, GuideListener listener) {
		this.delayMs = delayMs;
		this.activity = activity;
		this.type = type;
		this.listener = listener;
	}

	@Override
	public void run() {
		// A plain Handler ties to the calling thread's looper, so run must execute on a looper
		// thread; negative delays count as 0.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!activity.isFinishing() && !WizardGuide.isGuideShown(type)) {
					WizardGuide.presentGuide(activity, type, listener);
				}
			}
		}, delayMs > 0 ? delayMs : 0);
	}
}
