/*
 * Confirm handler that reads the network and GPS check boxes when clicked, stores both flags on
 * the owner's SavePower, then persists preferences, so the save sees both new values.
 */
package com.tormelin.setting.power;

import android.content.DialogInterface;
import android.widget.CheckBox;

class PowerConfirmListener implements DialogInterface.OnClickListener {
	private final CheckBox networkBox;
	private final CheckBox gpsBox;
	final SavePowerDialogs owner;

	PowerConfirmListener(SavePowerDialogs dialogs, CheckBox netCheckBox, CheckBox gpsCheckBox) {
		owner = dialogs;
		networkBox = netCheckBox;
		gpsBox = gpsCheckBox;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.savePower.setNetworkLocation(networkBox.isChecked());
		owner.savePower.setGpsLocation(gpsBox.isChecked());
		owner.savePower.savePreferences();
	}
}
