/*
 * File filter that passes the file's name and the array id given at construction to
 * FileBrowserHelper.isFileTypeOf; directories get no separate pass here.
 */
package com.tormelin.browser.filebrowser;

import java.io.File;
import java.io.FileFilter;

/**自定义文件类型的过滤器*/
class TypeFileFilter implements FileFilter {
	
	final FileBrowserHelper helper;

	private final int fileTypeArrayId;

	TypeFileFilter(FileBrowserHelper helper,int fileTypeArrayId) {
		this.helper = helper;
		this.fileTypeArrayId = fileTypeArrayId;
	}

	@Override
	public boolean accept(File file) {
		return FileBrowserHelper.isFileTypeOf(file.getName(), fileTypeArrayId);
	}
}
