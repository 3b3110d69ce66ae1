package com.tormelin.bookread;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tormelin.BaseActivity;
import com.tormelin.setting.SettingManager;
import com.fenlevel.swreader.R;

/**
 * Rest reminder shown when the reader has been read for the time chosen under eye strain
 * (options_cumulate_time). The continue button returns to the book.
 */
public class EyestrainActivity extends BaseActivity {

	/** The reading time of each options_cumulate_time entry, in minutes; the first is off. */
	private static final int[] REST_MINUTES = { 0, 30, 45, 60, 90 };

	/** How long the reader runs before this reminder shows; 0 when the reminder is off. */
	public static long restMillis() {
		int mode = SettingManager.getInstance().getEyeStrainMode();
		return mode > 0 && mode < REST_MINUTES.length ? REST_MINUTES[mode] * 60000L : 0;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.eyestrain_layout);
		TextView message = (TextView) findViewById(R.id.eyestrain_message);
		String[] options = getResources().getStringArray(R.array.options_cumulate_time);
		int mode = SettingManager.getInstance().getEyeStrainMode();
		if (message != null && mode >= 0 && mode < options.length) {
			message.setText(getString(R.string.eyestrain_hint, options[mode]));
		}
		findViewById(R.id.eyestrain_continue).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
