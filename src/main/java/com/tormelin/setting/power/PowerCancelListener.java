/*
 * The onClick body is empty, so this button changes no power setting itself.
 */
package com.tormelin.setting.power;

import android.content.DialogInterface;

class PowerCancelListener implements DialogInterface.OnClickListener {
	final SavePowerDialogs owner;

	PowerCancelListener(SavePowerDialogs dialogs) {
		owner = dialogs;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
