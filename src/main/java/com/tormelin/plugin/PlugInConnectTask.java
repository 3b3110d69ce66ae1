/*
 * When the download service connects, stores its interface in the detail activity and registers
 * the activity's download listener so progress events start arriving. super.onConnected runs
 * first. A RemoteException during registration is only logged.
 */
package com.tormelin.plugin;

import android.os.RemoteException;

import com.tormelin.changdulib.util.Logger;
import com.tormelin.download.DownloadServiceConnection;

class PlugInConnectTask extends DownloadServiceConnection {
	final PlugInDetailActivity activity;
	
	PlugInConnectTask(PlugInDetailActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onConnected() {
		super.onConnected();
		try {
			activity.downloadService = getService();
			activity.downloadService.addCallback(activity.downloadListener);
		} catch (RemoteException e) { Logger.error(e); }
	}
}
