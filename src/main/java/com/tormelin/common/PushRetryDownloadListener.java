/*
 * Handles events of the fallback download started after the first attempt fails, reaching the task
 * and service through the parent listener. It works like the first listener except that an error
 * ends the download by calling onDownloadFailed with the temp file instead of retrying.
 */
package com.tormelin.common;

import com.tormelin.download.DownloadSwitch;

import java.io.File;

class PushRetryDownloadListener extends DownloadSwitch.GuideCallback<Integer> {
    private final String appName;
	private final int notificationId;
	private final String fileBaseName;
	private final String downloadUrl;
	private final File tempFile;
	final PushDownloadListener parent;
	
	PushRetryDownloadListener(
			PushDownloadListener parent,
			int notificationId,
			String appName, 
			String fileBaseName, 
			String downloadUrl,
			File tempFile) {
		this.parent = parent;
		this.notificationId = notificationId;
		this.appName = appName;
		this.fileBaseName = fileBaseName;
		this.downloadUrl = downloadUrl;
		this.tempFile = tempFile;
	}

	@Override
	public void onProgress(int progress) {
		super.onProgress(progress);
		PushAppDownloadService.progressMap.put(notificationId, progress);
	}

	@Override
	public void onResult(Integer result, String saveFile) {
		if (parent.task.isCancelled()) {
			return;
		}
		// Completion reports downloadUrl, the first address, even though this attempt fetched the
		// fallback.
		parent.task.service.onDownloadComplete(appName,
				notificationId, fileBaseName, downloadUrl);
	}

	@Override
	public void onError(int errorCode, Exception error) {
		if (parent.task.isCancelled()) {
			return;
		}
		parent.task.service.onDownloadFailed(notificationId, fileBaseName, tempFile);

	}

	@Override
	public void onUpdate(int perMille) {
		if (parent.task.isCancelled()) {
			return;
		}
		// Same per-mille filter as the first attempt: 500 reports 50 and 505 is skipped.
		if (perMille % 10 == 0) {
			parent.task.service.reportProgress(notificationId,
					perMille / 10, fileBaseName);
		}
	}


}
