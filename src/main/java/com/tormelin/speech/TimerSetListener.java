/*
 * Confirm button of the sleep-timer dialog. It reads the minutes typed into the input, restarts
 * the reader's countdown with that value and shows it as hours and minutes in three text views.
 * Zero shows the no-timer text. Blank, negative or over-range input falls back to 24 hours, and
 * non-numeric input shows an invalid-operation toast.
 */
package com.tormelin.speech;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.common.ToastUtil;
import com.tormelin.util.ClickGuard;
import com.fenlevel.swreader.R;

class TimerSetListener implements DialogInterface.OnClickListener {

	final ListenModeController controller;

	private final EditText inputText;

	private final TextViewerActivity activity;

	TimerSetListener(ListenModeController controller,
			EditText timeInput, TextViewerActivity activity) {
		this.controller = controller;
		this.inputText = timeInput;
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (inputText != null) {
			ClickGuard.hideSoftInput(inputText);
		}
		dialog.dismiss();

		if (inputText != null) {
			int minute;
			TextView hourView = (TextView) controller.activity
					.findViewById(R.id.currentTime);
			TextView colonView = (TextView) controller.activity
					.findViewById(R.id.currentTimemh);
			TextView minuteView = (TextView) controller.activity
					.findViewById(R.id.currentTime2);

			String value = inputText.getText().toString().trim();
			TextViewerActivity readerActivity = activity;
			// The old countdown is stopped before parsing, so the error path leaves no countdown
			// started by this click.
			readerActivity.stopCountdown();
			readerActivity.setCountdownEnabled(false);
			readerActivity.setFlingExitEnabled(false);

			try {
				// Inputs of five or more characters skip parsing and fall back to 24 hours, so
				// Long.valueOf and Integer.valueOf never see long numbers. A non-numeric value
				// such as "ab" throws NumberFormatException and lands in the catch.
				if (!TextUtils.isEmpty(value) && value.length() < 5
						&& Long.valueOf(value) >= 0) {
					if (value.length() < 5 && Long.valueOf(value) <= 24 * 60) {
						minute = Integer.valueOf(value);
						if (minute > 0) {
							readerActivity.setCountdownSeconds(minute);
							readerActivity.setCountdownMinutes(minute);
							colonView.setText(":");
							// Hours and minutes are zero-padded to two digits, e.g. 75 minutes
							// shows 01:15 and 600 shows 10:00.
							if (minute / 60 < 10) {
								hourView.setText("0"
										+ String.valueOf(minute / 60));
							} else {
								hourView.setText(String.valueOf(minute / 60));
							}
							if (minute % 60 < 10) {
								minuteView.setText("0"
										+ String.valueOf(minute % 60));
							} else {
								minuteView.setText(String.valueOf(minute % 60));
							}
						} else {
							// Zero minutes puts the no-timer text in place of the colon and blanks
							// both number fields.
							colonView.setText(R.string.read_time_notime_show);
							hourView.setText("");
							minuteView.setText("");
						}
					} else {
						// Values from 1441 to 9999 are capped at 1440 minutes and shown as 24:00.
						minute = 24 * 60;
						readerActivity.setCountdownSeconds(minute);
						readerActivity.setCountdownMinutes(minute);
						colonView.setText(":");
						hourView.setText("24");
						minuteView.setText("00");
					}
				} else {
					minute = 24 * 60;
					readerActivity.setCountdownSeconds(minute);
					readerActivity.setCountdownMinutes(minute);
					colonView.setText(":");
					hourView.setText("24");
					minuteView.setText("00");
				}
			} catch (Exception e) {
				ToastUtil.show(R.string.operate_invalid);
				colonView.setText(R.string.read_time_notime_show);
				hourView.setText("");
				minuteView.setText("");
			}
		}
		// The stopwatch background is refreshed on every click, even when inputText is null.
		controller.updateStopWatchBackground();
	}

}
