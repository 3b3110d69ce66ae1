package com.tormelin.zone;

import com.tormelin.BaseActivity;
import com.tormelin.common.ActivityStack;
import com.tormelin.download.DownloadData;
import com.tormelin.zone.ndaction.NdActionDispatcher;

/**
 * Holds a download back while the screen that asked for it is going away (a purchase prompt
 * finishes as soon as paying begins). While pending, the next bought file is handed to the
 * screen on top of the stack instead.
 */
public class DownloadInterceptor {
	private static final DownloadInterceptor INSTANCE = new DownloadInterceptor();

	private boolean pending;

	public static DownloadInterceptor getInstance() {
		return INSTANCE;
	}

	public synchronized boolean isPending() {
		return pending;
	}

	public synchronized void setPending(boolean pending) {
		this.pending = pending;
	}

	/** Starts the download from the top screen; nothing happens without one. */
	public void dispatch(DownloadData data) {
		BaseActivity top = ActivityStack.getInstance().getTopActivity();
		if (top != null && data != null) {
			NdActionDispatcher.download(top, data);
		}
	}
}
