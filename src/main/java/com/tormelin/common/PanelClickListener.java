/*
 * Swallows clicks on the brightness panel's empty area, so the panel stays open and the page
 * underneath never receives the click.
 */
package com.tormelin.common;

import android.view.View;

/**
 * 点击亮度面板的空白处：面板保留，点击不落到下面的页面（面板之上的触摸由 onTouchAt 隐藏面板）
 */
class PanelClickListener implements View.OnClickListener {
	final BrightnessRegulator regulator;

	PanelClickListener(BrightnessRegulator regulator) {
		this.regulator = regulator;
	}

	@Override
	public void onClick(View v) {
	}
}
