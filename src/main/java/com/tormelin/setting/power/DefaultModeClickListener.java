/*
 * Dialog button handler that restores brightness: mode 0 has the owner apply its current mode
 * light, and any other mode reapplies SavePower's stored screen light to the system.
 */
package com.tormelin.setting.power;

import android.content.DialogInterface;

class DefaultModeClickListener implements DialogInterface.OnClickListener {
	final SavePowerDialogs owner;
	private final int mode;

	DefaultModeClickListener(SavePowerDialogs dialogs, int mode) {
		owner = dialogs;
		this.mode = mode;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (mode == 0) {
			owner.applyCurrentModeLight();
		} else {
			SavePower.applySystemLight(owner.activity, owner.savePower.getScreenLight());
		}
	}
}
