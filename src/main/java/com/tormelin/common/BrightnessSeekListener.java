/*
 * Handles the brightness seek bar: while the user drags it cancels the pending auto-hide and
 * applies the curved value to the window, buttons and percent text; on release it saves the
 * progress and restarts the auto-hide timer.
 */
package com.tormelin.common;

import android.widget.SeekBar;

class BrightnessSeekListener implements SeekBar.OnSeekBarChangeListener {
	
	final BrightnessRegulator regulator;
	
	BrightnessSeekListener(BrightnessRegulator regulator) {
		this.regulator = regulator;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// setProgress calls from show and the step listeners arrive with fromUser false and are
		// ignored here.
		if (!fromUser)
			return;

		// 当用户拖动亮度调节条时，拖动过程中取消隐藏
		regulator.handler.removeMessages(BrightnessRegulator.MSG_AUTO_HIDE);

		BrightnessRegulator.setWindowBrightnessCurved(regulator.activity, progress);
		regulator.updateButtonStates(progress);
		regulator.updatePercentText(progress);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// 手按下去之后不做任何处理
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// 在手松开之后，保存进度
		regulator.saveBrightness(seekBar.getProgress());

		// 在手松开之后，向handler发送延迟消息，自动隐藏调节面板
		regulator.scheduleAutoHide();
	}
}
