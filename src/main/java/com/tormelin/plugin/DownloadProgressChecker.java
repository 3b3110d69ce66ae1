/*
 * Scans the stored download records once on a background thread. For each type 14 record named
 * like the shown plugin, it posts MSG_PROGRESS with that record's saved progress, so the bar
 * reflects a download already under way. pluginData must be set before the thread starts.
 */
package com.tormelin.plugin;

import com.tormelin.ApplicationInit;
import com.tormelin.download.DownloadData;
import com.tormelin.shelfcache.BookDataManager;
import com.fenlevel.swreader.R;

import java.util.ArrayList;

class DownloadProgressChecker extends Thread {
	final PlugInDetailActivity activity;
	
	DownloadProgressChecker(PlugInDetailActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void run() {
		ArrayList<DownloadData> data = BookDataManager.getDownloadDao().getDownloads();
		
		for (int i = 0; i < data.size(); i++) {
			DownloadData downloadData = data.get(i);
			// Uses the same label_name key format as DownloadProgressCallback.
			String path = ApplicationInit.appContext.getString(R.string.label_plugin) + "_" +  activity.pluginData.getName();
			if (downloadData.getType() == 14
					&& downloadData.getName().equals(path)) {
				activity.handler.sendMessage(activity.handler.obtainMessage(PlugInDetailActivity.MSG_PROGRESS, downloadData.getProgress(), 0));
			}
			
		}
	}
}
