/*
 * Loads the plugin center list on a background thread and reports through the activity's handler.
 * It fails fast when there is neither network nor cached center data. Otherwise it fetches the
 * data, marks each plugin as used when PlugInUtils.isInstalled finds it, and posts MSG_SHOW_LIST.
 * A null result or any exception posts MSG_SHOW_ERROR.
 */
package com.tormelin.plugin;

import com.tormelin.changdulib.util.Logger;
import com.tormelin.download.DownloadHelper;
import com.tormelin.netprotocol.NdDataHelper;
import com.tormelin.netprotocol.NdPlugInData.PlugInData;

class PlugInCenterLoader extends Thread {
	final PlugInCenterActivity activity;
	
	PlugInCenterLoader(PlugInCenterActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void run() {
		try {
			if (!DownloadHelper.isNetworkAvailable() && !NdDataHelper.hasCenterDataTmp()) {
				activity.handler.sendEmptyMessage(PlugInCenterActivity.MSG_SHOW_ERROR);
			} else {
				activity.handler.sendEmptyMessage(PlugInCenterActivity.MSG_SHOW_WAITING);
				activity.pluginData = NdDataHelper.getPlugInCenter();
				if (activity.pluginData != null) {
					// The fields are written before MSG_SHOW_LIST is sent, so the handler sees the
					// filled list.
					activity.plugins = activity.pluginData.getDataList();
					for (int i = 0; i < activity.plugins.size(); i++) {
						PlugInData data = activity.plugins.get(i);
						data.setUsed(PlugInUtils.isInstalled(data));
					}
					activity.handler.sendEmptyMessage(PlugInCenterActivity.MSG_SHOW_LIST);
				} else {
					activity.handler.sendEmptyMessage(PlugInCenterActivity.MSG_SHOW_ERROR);
				}
			}
		} catch (Exception e) { Logger.error(e); activity.handler.sendEmptyMessage(PlugInCenterActivity.MSG_SHOW_ERROR); }
	}
}
