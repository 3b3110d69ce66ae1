/*
 * Subtracts one PROGRESS_STEP from the current value and clamps at MIN_PROGRESS (5 becomes 0),
 * then saves it, moves the seek bar, applies it to the window through the curve, refreshes buttons
 * and percent text, and restarts the auto-hide timer.
 */
package com.tormelin.common;

import android.view.View;

/**减小亮度（仅适用自定义模式）*/
class MinishClickListener implements View.OnClickListener {
	
	final BrightnessRegulator regulator;
	
	MinishClickListener(BrightnessRegulator regulator) {
		this.regulator = regulator;
	}

	@Override
	public void onClick(View v) {
		int currentBrightness = regulator.getCurrentBrightness();
		int newBrightness = currentBrightness - BrightnessRegulator.PROGRESS_STEP;
		if (newBrightness <= BrightnessRegulator.MIN_PROGRESS) {
			newBrightness = BrightnessRegulator.MIN_PROGRESS;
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
