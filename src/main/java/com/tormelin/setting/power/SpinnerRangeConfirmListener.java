package com.tormelin.setting.power;

import android.content.DialogInterface;
import android.widget.SeekBar;
import android.widget.Spinner;

class SpinnerRangeConfirmListener implements DialogInterface.OnClickListener {
	final SavePowerDialogs owner;
	private final Spinner firstSpinner;
	private final Spinner secondSpinner;
	private final SeekBar firstSeekBar;
	private final Spinner thirdSpinner;
	private final Spinner fourthSpinner;
	private final SeekBar secondSeekBar;

	SpinnerRangeConfirmListener(SavePowerDialogs dialogs, Spinner spinner,
			Spinner spinner1, SeekBar seekbar, Spinner spinner2,
			Spinner spinner3, SeekBar seekbar1) {
		owner = dialogs;
		firstSpinner = spinner;
		secondSpinner = spinner1;
		firstSeekBar = seekbar;
		thirdSpinner = spinner2;
		fourthSpinner = spinner3;
		secondSeekBar = seekbar1;
	}

	/**
	 * Spinner positions go into the array in spinner order, indices 0 to 3, and only saveValues
	 * receives them.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		int[] intArray = new int[4];
		intArray[0] = firstSpinner.getSelectedItemPosition();
		intArray[1] = secondSpinner.getSelectedItemPosition();
		// Both light levels are set before the hour ranges are checked, so they are kept even when
		// the ranges are rejected.
		owner.savePower.setDayLight(firstSeekBar.getProgress());
		intArray[2] = thirdSpinner.getSelectedItemPosition();
		intArray[3] = fourthSpinner.getSelectedItemPosition();
		owner.savePower.setNightLight(secondSeekBar.getProgress());
		int firstHour = intArray[0];
		int secondHour = intArray[1];
		int thirdHour = intArray[2];
		int fourthHour = intArray[3];
		// Rejected combinations show the night-time error. Only combinations that pass every
		// branch reach saveValues.
		if (secondHour < firstHour && thirdHour < fourthHour) {
			owner.showNightTimeError();
		} else {
			if (secondHour > firstHour) {
				if (fourthHour > thirdHour) {
					if (fourthHour > firstHour && thirdHour < secondHour) {
						owner.showNightTimeError();
					} else {
						owner.saveValues(intArray);
					}
				} else if (thirdHour < secondHour || fourthHour > firstHour) {
					owner.showNightTimeError();
				} else {
					owner.saveValues(intArray);
				}
			} else if (thirdHour < secondHour || fourthHour > firstHour
					|| thirdHour >= fourthHour) {
				owner.showNightTimeError();
			} else {
				owner.saveValues(intArray);
			}
		}
		// This runs on both paths, so the light levels set above are applied and persisted even
		// after the error is shown.
		owner.savePower.applyState(owner.activity);
		owner.savePower.savePreferences();
	}
}
