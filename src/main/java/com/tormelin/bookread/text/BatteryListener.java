package com.tormelin.bookread.text;

import android.view.View;

import com.tormelin.common.ToolbarAutoHideHelper;

/**
 * While the reader's top bar shows, the status banner (time, battery, percent) at the page foot
 * is hidden; when the bar hides, the banner shows again as the settings say.
 */
class BatteryListener implements ToolbarAutoHideHelper.ToolbarVisibilityListener {
	final TextViewerActivity activity;

	BatteryListener(TextViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onShown(View tool) {
		if (activity.stateBanner != null) {
			activity.stateBanner.setVisibility(View.GONE);
		}
	}

	@Override
	public void onHidden(View tool) {
		activity.updateBannerVisibility();
	}
}
