package com.tormelin.setting.power;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Applies the delayed brightness requests of SavePower on the main thread: arg1 is the
 * brightness and obj the activity. MSG_SCREEN_LIGHT goes through the brightness curve,
 * MSG_BATTERY_LIGHT sets the raw window value.
 */
class BrightnessHandler extends Handler {

	BrightnessHandler() {
		super(Looper.getMainLooper());
	}

	@Override
	public void handleMessage(Message msg) {
		if (!(msg.obj instanceof Activity)) {
			return;
		}
		Activity activity = (Activity) msg.obj;
		if (activity.isFinishing()) {
			return;
		}
		switch (msg.what) {
		case SavePower.MSG_SCREEN_LIGHT:
			SavePower.applySystemLight(activity, msg.arg1);
			break;
		case SavePower.MSG_BATTERY_LIGHT:
			SavePower.applyWindowLight(activity, msg.arg1);
			break;
		default:
			break;
		}
	}
}
