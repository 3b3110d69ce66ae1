/*
 * Installs a downloaded plugin archive off the UI thread by extracting it and copying its first
 * entry into the plugin library directory. The waiting indicator is shown first. It is always
 * hidden before MSG_INSTALL_RESULT is posted, whether the install succeeds, fails or throws.
 */
package com.tormelin.plugin;

import com.tormelin.browser.compressfile.IndexedArchive;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.ResultMessage;
import com.tormelin.download.DownloadData;
import com.tormelin.util.file.FileListing;

import java.io.File;

class PlugInUnzipThread extends Thread {
	final PlugInDetailActivity activity;
	private final DownloadData data;
	
	PlugInUnzipThread(PlugInDetailActivity activity, DownloadData data) {
		super();
		this.activity = activity;
		this.data = data;
	}

	@Override
	public void run() {
		try {
			activity.handler.sendEmptyMessage(PlugInDetailActivity.MSG_SHOW_WAITING);
			// Stays -90 (nonzero, so shown as a failure) when data is null or the file is missing.
			ResultMessage result = new ResultMessage(-90);
			if (data != null) {
				File file = new File(data.getFilePath());
				if (file.exists() && file.isFile()) {
					IndexedArchive indexedArchive = new IndexedArchive(data.getFilePath());
					// Gives the archive's directory with a trailing separator; for example,
					// /a/download/p.zip gives /a/download/.
					String unZipPath = data.getFilePath().substring(0, data.getFilePath().lastIndexOf(File.separator)) + File.separator;
					// Only the first entry is used; an empty archive throws here and ends in the
					// catch with -90.
					String entryName = indexedArchive.getAllFiles().get(0);
					Logger.log("unZipInfo: " + unZipPath + entryName);
					result = IndexedArchive.extract(data.getFilePath(), null, null);
					if (result.getCode() == 0) {
						// Reads the entry from the archive's own directory, so this relies on
						// extract writing its files there.
						FileListing.copyFile(unZipPath + entryName, PlugInUtils.libDir + entryName);
					}
				}
			}
			activity.handler.sendEmptyMessage(PlugInDetailActivity.MSG_HIDE_WAITING);
			activity.handler.sendMessage(activity.handler.obtainMessage(PlugInDetailActivity.MSG_INSTALL_RESULT, result));
		} catch (Exception e) {
			Logger.error(e);
			activity.handler.sendEmptyMessage(PlugInDetailActivity.MSG_HIDE_WAITING);
			activity.handler.sendMessage(activity.handler.obtainMessage(PlugInDetailActivity.MSG_INSTALL_RESULT, new ResultMessage(-90)));
		}
	}
}
