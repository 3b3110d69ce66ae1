package com.tormelin.setting;

import android.content.Intent;
import android.view.View;

import com.tormelin.setting.color.ColorPickerActivity;

/**
 * A tap on a scheme thumbnail (its tag is the grid position) makes that scheme the current one
 * of the mode shown. The last entry, the custom colours, opens the colour picker for the custom
 * scheme (mode_setting 1).
 */
class SchemeClickListener implements View.OnClickListener {
	final FontSettingPanel panel;

	SchemeClickListener(FontSettingPanel panel) {
		this.panel = panel;
	}

	@Override
	public void onClick(View v) {
		Object tag = v.getTag();
		if (!(tag instanceof Integer) || panel.activity == null) {
			return;
		}
		int position = (Integer) tag;
		if (panel.isLastItem(position)) {
			Intent it = new Intent(panel.activity, ColorPickerActivity.class);
			it.putExtra("mode_setting", 1);
			panel.activity.startActivity(it);
			return;
		}
		panel.applyScheme(position);
		SettingManager.getInstance().setSettingChanged(true);
		panel.updateDemoPanel();
		panel.updateFontColor();
		if (panel.schemeAdapter != null) {
			panel.schemeAdapter.notifyDataSetChanged();
		}
	}
}
