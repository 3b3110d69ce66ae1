package com.tormelin.setting;

/**
 * Writes the bundled schemes (and the default one when it was never saved), then tells the
 * panel's handler to rebuild the lists (message 0).
 */
class SchemeLoadTask implements Runnable {
	final FontSettingPanel panel;

	SchemeLoadTask(FontSettingPanel panel) {
		this.panel = panel;
	}

	@Override
	public void run() {
		panel.loadSchemes();
		if (!SettingManager.getInstance().isDefaultSaved()) {
			panel.saveDefaultScheme();
		}
		panel.handler.sendEmptyMessage(0);
	}
}
