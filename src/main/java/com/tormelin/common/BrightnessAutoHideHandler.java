package com.tormelin.common;

import android.os.Handler;
import android.os.Message;

/**
 * 亮度面板自动隐藏：收到1635消息时隐藏面板
 */
class BrightnessAutoHideHandler extends Handler {
	final BrightnessRegulator regulator;

	BrightnessAutoHideHandler(BrightnessRegulator regulator) {
		this.regulator = regulator;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == BrightnessRegulator.MSG_AUTO_HIDE) {
			regulator.hide();
		} else {
			super.handleMessage(msg);
		}
	}
}
