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
			activity.handler.sendEmptyMessage(2100); 
		} else if (DownloadHelper.isNetworkAvailable()) {
			activity.handler.sendEmptyMessage(1100);
			NdPlugInData data = NdDataHelper.getPlugInDataOnly(type);
			activity.handler.sendEmptyMessage(1200);
			if (data != null && !data.getDataList().isEmpty()) {
				activity.pluginData = data.getDataList().get(0);
				activity.handler.sendEmptyMessage(2000);
			} else {
				activity.handler.sendEmptyMessage(2100);
			}
		} else { //没有网络 
			activity.handler.sendEmptyMessage(2100);
		}
	}
}
