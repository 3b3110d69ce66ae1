/*
 * Runs one push-app download as an AsyncTask and shows its progress in a notification.
 * startDownload does nothing when the id already has an entry in the service's static notifyStates
 * map. Otherwise it builds the notification into the service's shared fields, records state 0 for
 * the id and posts it. It then starts fetching downloadUrl into fileBaseName plus ".temp", sending
 * events to a PushDownloadListener that keeps fallbackUrl for a second attempt.
 */
package com.tormelin.common;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.tormelin.download.DownloadHelper;
import com.fenlevel.swreader.R;

import java.io.File;

class DownloadNotificationTask extends AsyncTask<Void, Void, Integer> {
	final PushAppDownloadService service;
	private final int notificationId;
	private final String appName;
	private final String fileBaseName;
	private final String downloadUrl;
	private final String fallbackUrl;

	DownloadNotificationTask(PushAppDownloadService service, int notyId,
			String appName, String fileBaseName, String downUrl,
			String fallbackDownUrl) {
		this.service = service;
		notificationId = notyId;
		this.appName = appName;
		this.fileBaseName = fileBaseName;
		downloadUrl = downUrl;
		fallbackUrl = fallbackDownUrl;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		return startDownload(params);
	}

	@Override
	protected void onPostExecute(Integer result) {
		onResult(result);
	}

	protected Integer startDownload(Void... params) {
		// An id that already has a recorded state is not started again: no second notification and
		// no second download, and the result is still 0.
		if (PushAppDownloadService.notifyStates.containsKey(notificationId)) {
			return 0;
		}

		// Stored in the service's static field; every notify call in this method goes through that
		// field.
		PushAppDownloadService.notificationManager = (NotificationManager) service
				.getSystemService(Context.NOTIFICATION_SERVICE);

		service.notification = new Notification();
		// Android 8 drops a notification that names no channel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// The channel id here must match the one given to the builder on the next line; low
			// importance keeps the repeated progress updates silent.
			PushAppDownloadService.notificationManager.createNotificationChannel(new NotificationChannel(
					"app_download", appName, NotificationManager.IMPORTANCE_LOW));
			service.notification = new Notification.Builder(service, "app_download").build();
		}
		service.notificationView = new RemoteViews(service.getPackageName(),
				R.layout.app_dowmload_notification_layout);
		service.notification.icon = android.R.drawable.stat_sys_download;

		service.notification.tickerText = appName + "开始下载";

		service.notificationView.setTextViewText(R.id.title, appName + "正在下载");

		service.notificationView.setImageViewResource(R.id.image,
				android.R.drawable.stat_sys_download);
		service.notificationView.setProgressBar(R.id.progressBar, 100, 0,
				false);
		service.notificationView.setTextViewText(R.id.precent, "0%");

		service.notification.contentView = service.notificationView;

		service.notification.contentIntent = service.createContentIntent(notificationId);

		// save notify state
		PushAppDownloadService.notifyStates.put(notificationId, 0);

		// State 0 is saved before posting, so a task started for the same id while this one runs
		// stops at the check above.
		PushAppDownloadService.notificationManager.notify(notificationId,
				service.notification);

		File tempFile = new File(fileBaseName + ".temp");

		// With an empty URL or a cancelled task the notification stays posted and its state stays
		// recorded, but nothing is fetched.
		if (!isCancelled() && !TextUtils.isEmpty(downloadUrl)) {
			DownloadHelper.create(com.tormelin.download.DownloadSwitch.DownloadMethod.get).downloadFile(
					downloadUrl, 
					fileBaseName + ".temp", 
					false, 
					new PushDownloadListener(this, notificationId, appName,
							fileBaseName, downloadUrl, fallbackUrl, tempFile), 
					-1);

		}
		return 0;
	}

	/**
	 * Empty hook that runs on the UI thread with the result, which startDownload returns as 0 on
	 * every path.
	 */
	protected void onResult(Integer result) {

	}

}
