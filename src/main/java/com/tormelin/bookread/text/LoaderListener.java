package com.tormelin.bookread.text;

import android.view.View;
import com.tormelin.common.BrightnessRegulator;

/**
 * The brightness panel of the reader: the menu closes when it opens, and the page is redrawn when it closes.
 */
class LoaderListener implements BrightnessRegulator.BrightnessListener {

	final TextViewerActivity activity;

	LoaderListener(TextViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPanelShow() {
		if (activity.isPanelVisible()) {
			activity.hideMenu();
		}
	}

	@Override
	public void onPanelShown(View panel) {
	}

	@Override
	public void onPanelProgress(View panel, int value) {
	}

	@Override
	public void onPanelHide(View panel) {
	}

	@Override
	public void onPanelHidden(View panel) {
		if (activity.textDraw != null) {
			activity.textDraw.invalidate();
		}
	}
}
