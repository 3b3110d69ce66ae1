package com.tormelin.setting.power;

import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Applies each progress change at once through SavePower.applySystemLight and shows it as
 * progress/max. Nothing is stored here.
 */
class SeekBarSaveListener implements SeekBar.OnSeekBarChangeListener {
	private final TextView label;
	final SavePowerDialogs owner;

	SeekBarSaveListener(SavePowerDialogs dialogs, TextView view) {
		this.owner = dialogs;
		this.label = view;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
		label.setText(progress + "/" + seekBar.getMax());
		SavePower.applySystemLight(owner.activity, progress);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
