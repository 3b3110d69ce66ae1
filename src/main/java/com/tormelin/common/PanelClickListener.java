package com.tormelin.common;

import android.view.View;

/**
 * 点击亮度面板的空白处（调节区域之外）隐藏面板
 */
class PanelClickListener implements View.OnClickListener {
	final BrightnessRegulator regulator;

	PanelClickListener(BrightnessRegulator regulator) {
		this.regulator = regulator;
	}

	@Override
	public void onClick(View v) {
		regulator.hide();
	}
}
