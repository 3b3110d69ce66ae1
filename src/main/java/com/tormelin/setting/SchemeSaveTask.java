package com.tormelin.setting;

import com.tormelin.changdulib.util.Logger;
import com.tormelin.util.file.FileListing;

/**
 * Saves the files of the scheme at path, then asks for the lists to be rebuilt (message 0).
 */
class SchemeSaveTask implements Runnable {
	final FontSettingPanel panel;
	private final String path;

	SchemeSaveTask(FontSettingPanel panel, String path) {
		this.panel = panel;
		this.path = path;
	}

	@Override
	public void run() {
		try {
			FileListing.saveSchemeFiles(path);
		} catch (Exception e) {
			Logger.logError(e);
		}
		SettingManager.getInstance().setReloadScheme(true);
		panel.handler.sendEmptyMessage(0);
	}
}
