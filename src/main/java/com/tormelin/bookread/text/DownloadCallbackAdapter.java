package com.tormelin.bookread.text;

import android.text.TextUtils;

import com.tormelin.common.ToastUtil;
import com.tormelin.zone.task.ZoneTask;

/**
 * Passes the end of a chapter download task to the reader's download handler: message 0 when it
 * finished, 1 when it failed. A failure with a message from the server (a refused purchase, for
 * example) shows that message instead.
 */
class DownloadCallbackAdapter implements ZoneTask.DownloadCallback {

	final TextViewerActivity activity;

	DownloadCallbackAdapter(TextViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onFinished(ZoneTask task) {
		activity.downloadHandler.sendEmptyMessage(0);
	}

	@Override
	public void onFailed(ZoneTask task, String message) {
		if (TextUtils.isEmpty(message)) {
			activity.downloadHandler.sendEmptyMessage(1);
		} else {
			activity.hideWaiting();
			ToastUtil.show(message);
		}
	}
}
