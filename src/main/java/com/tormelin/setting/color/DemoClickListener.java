package com.tormelin.setting.color;

import android.view.View;

/**
 * A tap on the preview closes the picker with the colours chosen (onPause saves them).
 */
class DemoClickListener implements View.OnClickListener {
	final ColorPickerActivity activity;

	DemoClickListener(ColorPickerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
