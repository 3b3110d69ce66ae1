/*
 * Receives events of the first download attempt started by DownloadNotificationTask. Progress
 * values go into the service's static progressMap, and success calls onDownloadComplete. A failure
 * starts a second attempt from fallbackUrl into the same temp name and hands its events to
 * PushRetryDownloadListener. Once the task is cancelled, result, error and update events are
 * ignored.
 */
package com.tormelin.common;

import com.tormelin.download.DownloadHelper;
import com.tormelin.download.DownloadSwitch;

import java.io.File;

class PushDownloadListener extends DownloadSwitch.GuideCallback<Integer> {
    private final String appName;
	private final int notificationId;
	private final String fileBaseName;
	private final String downloadUrl;
	private final String fallbackUrl;
	private final File tempFile;
	final DownloadNotificationTask task;
	
	PushDownloadListener(
			DownloadNotificationTask task, 
			int notificationId,
			String appName, 
			String fileBaseName, 
			String downloadUrl,
			String fallbackUrl,
			File tempFile) {
		this.task = task;
		this.notificationId = notificationId;
		this.appName = appName;
		this.fileBaseName = fileBaseName;
		this.downloadUrl = downloadUrl;
		this.fallbackUrl = fallbackUrl;
		this.tempFile = tempFile;
	}

	@Override
	public void onProgress(int progress) {
		super.onProgress(progress);
		// Recorded even after cancellation, since this callback does not check the task.
		PushAppDownloadService.progressMap.put(notificationId, progress);
	}

	@Override
	public void onResult(Integer result, String saveFile) {
		if (task.isCancelled()) {
			return;
		}
		task.service.onDownloadComplete(appName,
				notificationId, fileBaseName, downloadUrl);
	}

	@Override
	public void onError(int errorCode, Exception error) {
		if (task.isCancelled()) {
			return;
		}
		// The retry writes to the same fileBaseName + ".temp" path and hands the original
		// downloadUrl, not fallbackUrl, on for completion.
		DownloadHelper.create(DownloadSwitch.DownloadMethod.get).downloadFile(fallbackUrl,
				fileBaseName + ".temp", 
				false,
				new PushRetryDownloadListener(this, notificationId, appName,
						fileBaseName, downloadUrl, tempFile),
				-1);
	}

	@Override
	public void onUpdate(int perMille) {
		if (task.isCancelled()) {
			return;
		}
		// Only whole percents reach the service: 370 per mille reports 37, while 375 is dropped.
		if (perMille % 10 == 0) {
			task.service.reportProgress(notificationId,
					perMille / 10, fileBaseName);
		}
	}

}
