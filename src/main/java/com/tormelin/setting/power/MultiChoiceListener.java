/*
 * Writes each multi-choice toggle straight into the boolean array given at construction, indexed
 * by item position, and changes nothing else.
 */
package com.tormelin.setting.power;

import android.content.DialogInterface;

class MultiChoiceListener implements
		DialogInterface.OnMultiChoiceClickListener {
	final SavePowerDialogs owner;
	private final boolean[] selections;

	MultiChoiceListener(SavePowerDialogs dialogs, boolean[] booleanArray) {
		owner = dialogs;
		selections = booleanArray;
	}

	@Override
	public void onClick(DialogInterface dialog, int which, boolean isChecked) {
		selections[which] = isChecked;
	}
}
