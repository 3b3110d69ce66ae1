/*
 * Serves both toggle rows. A click on the system-brightness button or its row flips its selection,
 * enables or disables the manual controls, stores the setting, reapplies the brightness mode and
 * cancels any pending auto-hide. A click on the touch-change button or its row flips that button
 * and stores the touch-change setting; any other view id is ignored.
 */
package com.tormelin.common;

import android.view.View;

import com.tormelin.setting.SettingManager;
import com.fenlevel.swreader.R;

class ToggleClickListener implements View.OnClickListener {
	
	final BrightnessRegulator regulator;
	
	ToggleClickListener(BrightnessRegulator regulator) {
		this.regulator = regulator;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if ((id == R.id.btn_system_bright || id == R.id.panel_system_bright)) {
			if (regulator.systemBrightButton != null) {
				boolean isSelected = regulator.systemBrightButton.isSelected();
				isSelected = !isSelected;
				regulator.systemBrightButton.setSelected(isSelected);
				regulator.setControlsEnabled(!isSelected);
				SettingManager.getInstance().setSystemBrightness(isSelected);
				BrightnessRegulator.applyBrightnessMode(regulator.activity, isSelected);
				if (regulator.handler.hasMessages(BrightnessRegulator.MSG_AUTO_HIDE)) {
					regulator.handler.removeMessages(BrightnessRegulator.MSG_AUTO_HIDE);
				}
			}
		} else if(((id == R.id.panel_bright_touch_chg) || id == R.id.btn_bright_touch_chg)){
			if (regulator.touchChgButton != null) {
				boolean isSelected = regulator.touchChgButton.isSelected();
				regulator.touchChgButton.setSelected(!isSelected);
				SettingManager.getInstance().setTouchChangeBrightness(!isSelected);
			}
		}
	}
}
