/*
 * Keeps the download service's interface once Android binds it, converting the raw IBinder through
 * the stub's asInterface and then calling the overridable onConnected hook.
 */
package com.tormelin.download;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.tormelin.changdulib.util.Logger;

public class DownloadServiceConnection implements ServiceConnection {
	private IDownloadService service;

	@Override
	public void onServiceConnected(ComponentName name, IBinder ibinder) {
		Logger.trace();
		service = IDownloadService.DownloadServiceStub.asInterface(ibinder);
		onConnected();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// The stored service is not cleared here, so getService keeps returning the last interface
		// after a disconnect.
		Logger.trace();
	}

	public void onConnected() {

	}

	public final IDownloadService getService() {
		return service;
	}
}
