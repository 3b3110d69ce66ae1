/*
 * Raises brightness by one PROGRESS_STEP from the current value, clamped at MAX_PROGRESS (250
 * becomes 255), saves it, moves the seek bar, applies it to the window through the curve,
 * refreshes buttons and percent, and restarts auto-hide.
 */
package com.tormelin.common;

import android.view.View;

class MaxishClickListener implements View.OnClickListener {
	
	final BrightnessRegulator regulator;
	
	MaxishClickListener(BrightnessRegulator regulator) {
		this.regulator = regulator;
	}

	@Override
	public void onClick(View v) {
		int currentBrightness = regulator.getCurrentBrightness();
		int newBrightness = currentBrightness + BrightnessRegulator.PROGRESS_STEP;
		if (newBrightness >= BrightnessRegulator.MAX_PROGRESS) {
			newBrightness = BrightnessRegulator.MAX_PROGRESS;
		}
		regulator.saveBrightness(newBrightness);
		if (regulator.seekBar != null) {
			regulator.seekBar.setProgress(newBrightness);
		}
		BrightnessRegulator.setWindowBrightnessCurved(regulator.activity, newBrightness);
		regulator.updateButtonStates(newBrightness);
		regulator.updatePercentText(newBrightness);
		regulator.scheduleAutoHide();
	}
}
