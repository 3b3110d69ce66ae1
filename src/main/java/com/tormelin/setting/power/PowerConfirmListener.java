package com.tormelin.setting.power;

import android.content.DialogInterface;
import android.widget.CheckBox;

/**
 * Copies both location checkbox states into savePower and persists them when the dialog's confirm
 * button is pressed.
 */
class PowerConfirmListener implements DialogInterface.OnClickListener {
	private final CheckBox firstBox;
	private final CheckBox secondBox;
	final SavePowerDialogs owner;

	PowerConfirmListener(SavePowerDialogs dialogs, CheckBox box, CheckBox box1) {
		owner = dialogs;
		firstBox = box;
		secondBox = box1;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The first box maps to network location and the second to GPS, so swapping the
		// constructor arguments swaps the settings.
		owner.savePower.setNetworkLocation(firstBox.isChecked());
		owner.savePower.setGpsLocation(secondBox.isChecked());
		owner.savePower.savePreferences();
	}
}
