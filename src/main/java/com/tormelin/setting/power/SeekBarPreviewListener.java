package com.tormelin.setting.power;

import android.widget.SeekBar;
import android.widget.TextView;

import com.tormelin.common.BrightnessRegulator;

/**
 * Live preview. Every progress change, including changes made from code, relabels the bar as
 * progress/max (e.g. 40/255) and sets brightness at once. Nothing is stored here.
 */
class SeekBarPreviewListener implements SeekBar.OnSeekBarChangeListener {
	private final TextView label;
	final SavePowerDialogs owner;

	SeekBarPreviewListener(SavePowerDialogs dialogs, TextView view) {
		this.owner = dialogs;
		this.label = view;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		this.label.setText(progress + "/" + seekBar.getMax());
		BrightnessRegulator.setWindowBrightnessCurved(owner.activity, progress);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
