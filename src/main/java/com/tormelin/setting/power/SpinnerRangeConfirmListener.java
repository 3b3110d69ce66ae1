/*
 * Confirm handler for the day/night dialog. It reads four hour positions and two light levels and
 * stores both lights at once. It then saves the hours through saveValues only when the day and
 * night ranges don't overlap, and otherwise calls showNightTimeError. State is reapplied and
 * preferences are persisted in either case.
 */
package com.tormelin.setting.power;

import android.content.DialogInterface;
import android.widget.SeekBar;
import android.widget.Spinner;

class SpinnerRangeConfirmListener implements DialogInterface.OnClickListener {
	final SavePowerDialogs owner;
	private final Spinner dayStartSpinner;
	private final Spinner dayEndSpinner;
	private final SeekBar dayLightBar;
	private final Spinner nightStartSpinner;
	private final Spinner nightEndSpinner;
	private final SeekBar nightLightBar;

	SpinnerRangeConfirmListener(SavePowerDialogs dialogs, Spinner dayStartHour,
			Spinner dayEndHour, SeekBar daySeekBar, Spinner nightStartHour,
			Spinner nightEndHour, SeekBar nightSeekBar) {
		owner = dialogs;
		dayStartSpinner = dayStartHour;
		dayEndSpinner = dayEndHour;
		dayLightBar = daySeekBar;
		nightStartSpinner = nightStartHour;
		nightEndSpinner = nightEndHour;
		nightLightBar = nightSeekBar;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The array order is day start, day end, night start, night end, which is the order
		// saveValues receives.
		int[] hours = new int[4];
		hours[0] = dayStartSpinner.getSelectedItemPosition();
		hours[1] = dayEndSpinner.getSelectedItemPosition();
		owner.savePower.setDayLight(dayLightBar.getProgress());
		hours[2] = nightStartSpinner.getSelectedItemPosition();
		hours[3] = nightEndSpinner.getSelectedItemPosition();
		owner.savePower.setNightLight(nightLightBar.getProgress());
		int dayStart = hours[0];
		int dayEnd = hours[1];
		int nightStart = hours[2];
		int nightEnd = hours[3];
		// A day range that wraps past midnight with a night range that doesn't is rejected
		// outright, e.g. day 20 to 6 with night 1 to 5.
		if (dayEnd < dayStart && nightStart < nightEnd) {
			owner.showNightTimeError();
		} else {
			if (dayEnd > dayStart) {
				if (nightEnd > nightStart) {
					// When both ranges are plain, they overlap if each starts before the other
					// ends. For example, day 8 to 18 with night 17 to 23 fails, and night 19 to 23
					// passes.
					if (nightEnd > dayStart && nightStart < dayEnd) {
						owner.showNightTimeError();
					} else {
						owner.saveValues(hours);
					}
				} else if (nightStart < dayEnd || nightEnd > dayStart) {
					owner.showNightTimeError();
				} else {
					owner.saveValues(hours);
				}
			} else if (nightStart < dayEnd || nightEnd > dayStart
					|| nightStart >= nightEnd) {
				owner.showNightTimeError();
			} else {
				owner.saveValues(hours);
			}
		}
		owner.savePower.applyState(owner.activity);
		owner.savePower.savePreferences();
	}
}
