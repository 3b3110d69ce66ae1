/*
 * Dialog confirm handler that reads the seek bar's progress into the owner's SavePower. Mode 0
 * stores it as the low-battery light and reapplies state. Any other mode sets the screen light.
 * Both paths then persist preferences.
 */
package com.tormelin.setting.power;

import android.content.DialogInterface;
import android.widget.SeekBar;

class ApplyTimeoutListener implements DialogInterface.OnClickListener {
	private final int mode;
	private final SeekBar seekBar;
	final SavePowerDialogs owner;

	ApplyTimeoutListener(SavePowerDialogs dialogs, int mode, SeekBar seekbar) {
		owner = dialogs;
		this.mode = mode;
		seekBar = seekbar;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (mode == 0) {
			owner.savePower.setLowBatteryLight(seekBar.getProgress());
			owner.savePower.applyState(owner.activity);
		} else {
			owner.savePower.setScreenLight(owner.activity,
					seekBar.getProgress());
		}
		owner.savePower.savePreferences();
	}
}
