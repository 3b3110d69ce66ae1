/*
 * When run, shows a guide with a listener through WizardGuide.presentGuide. The finishing check
 * happens at run time, so a post that runs after the activity has started finishing does nothing.
 */
package com.tormelin.common.guide;

import android.app.Activity;

import com.tormelin.common.guide.WizardGuide.GuideListener;
import com.tormelin.common.guide.WizardGuide.GuideType;

/**
 * 在界面线程中显示引导
 */
class ShowGuideRunnable implements Runnable {
	private final Activity activity;
	private final GuideType type;
	private final GuideListener listener;

	ShowGuideRunnable(Activity activity, GuideType type, GuideListener listener) {
		this.activity = activity;
		this.type = type;
		this.listener = listener;
	}

	@Override
	public void run() {
		if (activity.isFinishing()) {
			return;
		}
		WizardGuide.presentGuide(activity, type, listener);
	}
}
