package com.tormelin.setting;

import com.tormelin.permission.ICallback;

/**
 * Continues the day or night theme change (view id) once the power permission was handled.
 */
class PowerCallback implements ICallback {
	final FontSettingPanel panel;
	private final int id;

	PowerCallback(FontSettingPanel panel, int id) {
		this.panel = panel;
		this.id = id;
	}

	@Override
	public void execute(Object data) {
		panel.applyThemeMode(id);
	}
}
