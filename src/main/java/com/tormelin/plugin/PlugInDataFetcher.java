/*
 * Reloads plugin details after a retry by reading the type extra. A missing type (-1) or type 2
 * posts an error. Otherwise it fetches data for that type, keeps the first entry as pluginData and
 * posts MSG_DATA_READY. Unlike PlugInDetailLoader, it checks no network and shows no waiting
 * indicator.
 */
package com.tormelin.plugin;

import com.tormelin.netprotocol.NdDataHelper;
import com.tormelin.netprotocol.NdPlugInData;

class PlugInDataFetcher extends Thread {
	final PlugInDataCallback parent;
	
	PlugInDataFetcher(PlugInDataCallback parent) {
		super();
		this.parent = parent;
	}

	@Override
	public void run() {
		int type = parent.activity.intent.getIntExtra("type", -1);
		if (type == -1 || type == 2) {
			parent.activity.handler.sendEmptyMessage(PlugInDetailActivity.MSG_SHOW_ERROR);
		} else {
			NdPlugInData data = NdDataHelper.getPlugInDataOnly(type);
			if (data != null && !data.getDataList().isEmpty()) {
				parent.activity.pluginData = data.getDataList().get(0);
				parent.activity.handler.sendEmptyMessage(PlugInDetailActivity.MSG_DATA_READY);
			} else {
				parent.activity.handler.sendEmptyMessage(PlugInDetailActivity.MSG_SHOW_ERROR);
			}
		}
	}
}
