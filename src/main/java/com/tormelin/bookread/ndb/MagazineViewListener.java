/*
 * Brightness panel listener that calls the magazine view's updateAutoHideAll once the panel is
 * fully shown; the other panel events have empty bodies.
 */
package com.tormelin.bookread.ndb;

import android.view.View;

import com.tormelin.common.BrightnessRegulator;

class MagazineViewListener implements BrightnessRegulator.BrightnessListener {
	final MagazineViewActivity activity;
	MagazineViewListener(MagazineViewActivity _activity) {
		activity = _activity;
	}
	@Override
	public void onPanelShow() {
		
	}

	@Override
	public void onPanelShown(View panel) {
		activity.updateAutoHideAll();
	}

	@Override
	public void onPanelProgress(View panel, int progress) {
		
	}

	@Override
	public void onPanelHide(View panel) {
		
	}

	@Override
	public void onPanelHidden(View panel) {
		
	}
}
