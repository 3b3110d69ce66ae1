/*
 * Button handler that builds a fresh day/night dialog from the owner on every click and shows it.
 * The click index is ignored.
 */
package com.tormelin.setting.power;

import android.content.DialogInterface;

class ShowDialogClickListener implements DialogInterface.OnClickListener {
	final SavePowerDialogs owner;

	ShowDialogClickListener(SavePowerDialogs dialogs) {
		owner = dialogs;
	}

	@Override
	public void onClick(DialogInterface dialog, int count) {
		owner.buildDayNightDialog().show();
	}
}
