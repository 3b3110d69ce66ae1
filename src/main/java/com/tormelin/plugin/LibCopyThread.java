/*
 * Copies a file into the plugin library directory under the given name, off the UI thread. It then
 * posts MSG_LIB_COPIED, which fills the bar and refreshes the install state.
 */
package com.tormelin.plugin;

import com.tormelin.util.file.FileListing;

import java.io.File;

class LibCopyThread extends Thread {
	final PlugInDetailActivity activity;
	private final File file;
	private final String fileName;
	
	LibCopyThread(PlugInDetailActivity parent, File file, String fileName) {
		super();
		activity = parent;
		this.file = file;
		this.fileName = fileName;
	}

	@Override
	public void run() {
		FileListing.copyFile(file.getAbsolutePath(), PlugInUtils.libDir + fileName);
		// Sent once copyFile returns, whatever it did.
		activity.handler.sendEmptyMessage(PlugInDetailActivity.MSG_LIB_COPIED);
	}
}
