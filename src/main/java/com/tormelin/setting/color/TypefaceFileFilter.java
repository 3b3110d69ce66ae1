package com.tormelin.setting.color;

import java.io.File;
import java.io.FileFilter;

/**
 * Font files of the font folder: files ending in ".ttf" in any case.
 */
class TypefaceFileFilter implements FileFilter {

	@Override
	public boolean accept(File file) {
		return file.isFile() && file.getName().toLowerCase().endsWith(".ttf");
	}
}
