/*
 * Loads the detail screen's data for the first time on a background thread. Type -1 (no extra),
 * type 2 and a lack of network each go straight to the error panel. Otherwise it wraps the fetch
 * in show and hide waiting messages. If any entry came back, it stores the first one as pluginData
 * before posting MSG_DATA_READY.
 */
package com.tormelin.plugin;

import com.tormelin.download.DownloadHelper;
import com.tormelin.netprotocol.NdDataHelper;
import com.tormelin.netprotocol.NdPlugInData;

class PlugInDetailLoader extends Thread {
	final PlugInDetailActivity activity;
	
	PlugInDetailLoader(PlugInDetailActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void run() {
		int type = activity.intent.getIntExtra("type", -1);
		if (type == -1 || type == 2) {
			activity.handler.sendEmptyMessage(PlugInDetailActivity.MSG_SHOW_ERROR); 
		} else if (DownloadHelper.isNetworkAvailable()) {
			activity.handler.sendEmptyMessage(PlugInDetailActivity.MSG_SHOW_WAITING);
			NdPlugInData data = NdDataHelper.getPlugInDataOnly(type);
			// Waiting is hidden before the outcome is checked, so both the data path and the error
			// path start with the indicator gone.
			activity.handler.sendEmptyMessage(PlugInDetailActivity.MSG_HIDE_WAITING);
			if (data != null && !data.getDataList().isEmpty()) {
				activity.pluginData = data.getDataList().get(0);
				activity.handler.sendEmptyMessage(PlugInDetailActivity.MSG_DATA_READY);
			} else {
				activity.handler.sendEmptyMessage(PlugInDetailActivity.MSG_SHOW_ERROR);
			}
		} else { //没有网络 
			activity.handler.sendEmptyMessage(PlugInDetailActivity.MSG_SHOW_ERROR);
		}
	}
}
