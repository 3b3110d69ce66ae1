/*
 * Button handler that only asks the owning dialogs to reapply the light level of the current mode.
 */
package com.tormelin.setting.power;

import android.content.DialogInterface;

class ResetClickListener implements DialogInterface.OnClickListener {
	final SavePowerDialogs owner;

	ResetClickListener(SavePowerDialogs dialogs) {
		owner = dialogs;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.applyCurrentModeLight();
	}
}
