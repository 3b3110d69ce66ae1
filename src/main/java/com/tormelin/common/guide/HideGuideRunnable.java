/*
 * Closes an entry's popup if it is still showing, then tells the entry's listener, when
 * hasListener says there is one, which guide type closed.
 */
package com.tormelin.common.guide;

import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.guide.WizardGuide.GuideEntry;
import com.tormelin.common.guide.WizardGuide.GuideType;

/**
 * 在界面线程中关闭引导，并把关闭通知给引导的监听者
 */
class HideGuideRunnable implements Runnable {
	private final GuideEntry entry;
	private final GuideType type;

	HideGuideRunnable(GuideEntry entry, GuideType type) {
		this.entry = entry;
		this.type = type;
	}

	@Override
	public void run() {
		// A failing dismiss is only logged, so the listener is still told.
		try {
			if (entry.popup != null && entry.popup.isShowing()) {
				entry.popup.dismiss();
			}
		} catch (Exception e) {
			Logger.e(e);
		}
		if (entry.hasListener()) {
			entry.listener.onGuideEvent(type);
		}
	}
}
