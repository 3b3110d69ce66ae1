/*
 * Lets one caller start downloads in DownloadManagerService and later cancel just the ones it
 * started. The constructor binds to the service. download records each task and then starts it.
 * cancel uses the bound service to cancel every recorded task, and release unbinds.
 */
package com.tormelin.download;

import android.content.Context;

import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.ServiceBinder;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载服务的一个使用者：把下载交给 DownloadManagerService，cancel 取消它交出的下载，
 * release 解除与服务的绑定。
 */
public class DownloadClient {
	private final Context context;
	private final List<DownloadData> downloads = new ArrayList<DownloadData>();
	private final DownloadServiceConnection connection = new DownloadServiceConnection();
	private boolean bound;

	public DownloadClient(Context context) {
		// The application context is kept so that the binding does not hold on to a short-lived
		// activity.
		this.context = context.getApplicationContext();
		// bound records whether the bind succeeded, so release unbinds only once and only when
		// there was a binding.
		bound = ServiceBinder.getInstance().bind(this.context, DownloadManagerService.class, null, connection,
				Context.BIND_AUTO_CREATE, false);
	}

	/** 开始下载 */
	public void download(DownloadData data) {
		synchronized (downloads) {
			// The task is recorded before the service starts it, so a cancel that comes right
			// after still covers it.
			downloads.add(data);
		}
		DownloadManagerService.start(context, data);
	}

	/** 取消经由本对象开始的下载 */
	public void cancel() {
		// The service is null until the connection is made. In that case nothing is cancelled.
		IDownloadService service = connection.getService();
		synchronized (downloads) {
			for (DownloadData data : downloads) {
				try {
					if (service != null) {
						service.cancelDownload(data.getType(), DownloadManagerService.keyOf(data));
					}
				} catch (Exception e) {
					Logger.e(e);
				}
			}
			if (service != null) {
				// The list is cleared only when a service was there, so a cancel made before
				// connecting can be retried later.
				downloads.clear();
			}
		}
	}

	/** 解除与服务的绑定 */
	public void release() {
		if (bound) {
			bound = false;
			ServiceBinder.getInstance().unbind(context, DownloadManagerService.class, connection, false);
		}
	}
}
