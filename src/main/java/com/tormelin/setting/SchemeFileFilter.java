package com.tormelin.setting;

import java.io.File;
import java.io.FileFilter;

/**
 * Lists the scheme files of the SettingScheme folder: plain, visible files.
 */
class SchemeFileFilter implements FileFilter {
	final FontSettingPanel panel;

	SchemeFileFilter(FontSettingPanel panel) {
		this.panel = panel;
	}

	@Override
	public boolean accept(File file) {
		return file.isFile() && !file.isHidden();
	}
}
