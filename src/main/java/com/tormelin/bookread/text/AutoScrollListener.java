package com.tormelin.bookread.text;

import com.tormelin.common.FontHelper;

/**
 * Auto-scroll of the reader: each step shows the next page, and the page view follows whether
 * auto-scroll runs.
 */
class AutoScrollListener implements FontHelper.Listener {

	final TextViewerActivity activity;

	AutoScrollListener(TextViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onScrollStep() {
		if (activity.textDraw == null || activity.textDraw.isBusy()) {
			return;
		}
		try {
			// At the end of the chapter the page view asks for the next chapter itself.
			activity.textDraw.nextPage();
		} catch (java.io.IOException e) {
			activity.stopAutoScroll(true);
		}
	}

	@Override
	public void onScrollStateChanged(boolean scrolling) {
		if (activity.textDraw != null) {
			activity.textDraw.setAutoScroll(scrolling);
			activity.textDraw.setRollingPanelVisable(activity.autoScroller != null && activity.autoScroller.isPanelVisible());
		}
	}

	@Override
	public void onSpeedChanged(int speed) {
		activity.settings.setAutoScrollSpeed(speed);
	}

	@Override
	public void onStopClicked() {
		activity.stopAutoScroll(true);
	}
}
