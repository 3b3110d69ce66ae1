package com.tormelin.setting.color;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Colour updates sent from other threads: what is the index (0 text, 1 background) and arg1
 * the colour.
 */
class ColorPickerHandler extends Handler {
	final ColorPickerActivity activity;

	ColorPickerHandler(ColorPickerActivity activity) {
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 0 || msg.what == 1) {
			activity.updateColor(msg.what, msg.arg1);
		}
	}
}
