/*
 * Downloads pushed APKs with one notification per download. The notification id is the download
 * URL's hashCode, so repeating a URL targets the same notification and map entries. onStartCommand
 * records an optional report URL and starts a DownloadNotificationTask for the file.
 * createContentIntent files the notification and view just built under the id; reportProgress,
 * onDownloadComplete and onDownloadFailed find them there, so concurrent downloads do not
 * overwrite each other. The static progressMap and notifyStates are shared with the task, and the
 * service stops itself once notifyStates is empty.
 */
package com.tormelin.common;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.tormelin.changdulib.util.StoragePath;
import com.tormelin.common.net.NetRequest;
import com.tormelin.netprotocol.ProtocolData;
import com.fenlevel.swreader.R;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 推送应用的下载：每个下载地址一条通知，显示进度；下载完成后点击通知安装。
 * 启动时带 app_name、download_url，可选 fallback_url（失败时再试一次）与 report_url（下载完成后上报，7001）。
 * 文件存到 /download/apk/应用名.apk（下载中为 .temp）。
 */
public class PushAppDownloadService extends Service {

	public static final String EXTRA_APP_NAME = "app_name";
	public static final String EXTRA_DOWNLOAD_URL = "download_url";
	public static final String EXTRA_FALLBACK_URL = "fallback_url";
	public static final String EXTRA_REPORT_URL = "report_url";

	/** 通知id -> 下载进度 */
	static Map<Integer, Integer> progressMap = new ConcurrentHashMap<Integer, Integer>();

	/** 通知id -> 下载状态（0 下载中）；有记录的不再重复下载 */
	static Map<Integer, Integer> notifyStates = new ConcurrentHashMap<Integer, Integer>();

	/**
	 * Every notify and cancel in this service goes through this static manager.
	 */
	static NotificationManager notificationManager;

	/**
	 * Scratch slots for the notification being built. createContentIntent copies them into the
	 * per-id maps, and later updates use only those maps.
	 */
	android.app.Notification notification;

	RemoteViews notificationView;

	/** 通知id -> 下载完成后的上报地址 */
	private final Map<Integer, String> reportUrls = new ConcurrentHashMap<Integer, String>();

	/** 通知id -> 该下载自己的通知 */
	private final Map<Integer, android.app.Notification> notifications = new ConcurrentHashMap<Integer, android.app.Notification>();

	/** 通知id -> 该下载自己的通知视图 */
	private final Map<Integer, RemoteViews> notificationViews = new ConcurrentHashMap<Integer, RemoteViews>();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String appName = intent == null ? null : intent.getStringExtra(EXTRA_APP_NAME);
		String downloadUrl = intent == null ? null : intent.getStringExtra(EXTRA_DOWNLOAD_URL);
		if (!TextUtils.isEmpty(appName) && !TextUtils.isEmpty(downloadUrl)) {
			int notificationId = downloadUrl.hashCode();
			String fallbackUrl = intent.getStringExtra(EXTRA_FALLBACK_URL);
			String reportUrl = intent.getStringExtra(EXTRA_REPORT_URL);
			if (!TextUtils.isEmpty(reportUrl)) {
				// Stored before the task starts, so onDownloadComplete can find it by id. A
				// missing or empty report URL means no 7001 report is sent.
				reportUrls.put(notificationId, reportUrl);
			}
			// The path comes from the app name, e.g. "Foo" gives /download/apk/Foo.apk under
			// StoragePath's root. The download is written beside it as Foo.apk.temp.
			String fileBaseName = StoragePath.getPath("/download/apk/" + appName + ".apk");
			// Creates the directory so the temp file can be written into a fresh location; the
			// result of mkdirs is ignored.
			new File(fileBaseName).getParentFile().mkdirs();
			// Without a fallback URL, the download URL is passed twice, so the task's second URL
			// is the original one.
			new DownloadNotificationTask(this, notificationId, appName, fileBaseName, downloadUrl,
					TextUtils.isEmpty(fallbackUrl) ? downloadUrl : fallbackUrl).execute();
		}
		// The null-intent checks above still guard the case where the system delivers no intent.
		return START_NOT_STICKY;
	}

	/**
	 * 点击通知：下载完成的安装包交给安装程序，未完成时不做什么
	 */
	PendingIntent createContentIntent(int notificationId) {
		// 此时 notification 与 notificationView 刚为这个下载建好，记下，进度与完成只改它自己的通知
		notifications.put(notificationId, notification);
		notificationViews.put(notificationId, notificationView);
		// The empty Intent makes a tap on an unfinished download do nothing. Using notificationId
		// as the request code keeps each download's PendingIntent distinct.
		return PendingIntent.getActivity(this, notificationId, new Intent(), PendingIntent.FLAG_IMMUTABLE);
	}

	/**
	 * 下载中的进度（百分比）
	 */
	void reportProgress(int notificationId, int percent, String fileBaseName) {
		android.app.Notification n = notifications.get(notificationId);
		RemoteViews v = notificationViews.get(notificationId);
		// Progress is dropped for an id whose notification was never filed, or was already removed
		// on completion or failure.
		if (n == null || v == null) {
			return;
		}
		// The bar's maximum is fixed at 100, so percent is taken as 0 to 100; e.g. 42 fills 42% of
		// the bar and shows "42%".
		v.setProgressBar(R.id.progressBar, 100, percent, false);
		v.setTextViewText(R.id.precent, percent + "%");
		notificationManager.notify(notificationId, n);
	}

	void onDownloadComplete(String appName, int notificationId, String fileBaseName, String downloadUrl) {
		File apk = new File(fileBaseName);
		// Any older APK of the same name is deleted first, so the finished temp file can be
		// renamed into its place.
		apk.delete();
		new File(fileBaseName + ".temp").renameTo(apk);
		// Removing the id lets the same URL be downloaded again and lets stopIfIdle count this
		// download as finished, while progressMap keeps 100 for it.
		notifyStates.remove(notificationId);
		progressMap.put(notificationId, 100);

		Intent install = new Intent(Intent.ACTION_VIEW);
		install.setDataAndType(ApkFileProvider.uriFor(this, apk), ApkFileProvider.APK_TYPE);
		// The APK is exposed as a content URI, and the read-permission flag lets the installer
		// open it. NEW_TASK is set because the activity is launched from a notification rather
		// than from an activity.
		install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		android.app.Notification n = notifications.remove(notificationId);
		RemoteViews v = notificationViews.remove(notificationId);
		v.setTextViewText(R.id.title, appName + "下载完成，点击安装");
		v.setProgressBar(R.id.progressBar, 100, 100, false);
		v.setTextViewText(R.id.precent, "100%");
		n.icon = android.R.drawable.stat_sys_download_done;
		// Auto-cancel removes the notification once tapped. FLAG_UPDATE_CURRENT replaces the empty
		// intent filed under the same request code with the install intent.
		n.flags |= android.app.Notification.FLAG_AUTO_CANCEL;
		n.contentIntent = PendingIntent.getActivity(this, notificationId, install,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		notificationManager.notify(notificationId, n);

		String reportUrl = reportUrls.remove(notificationId);
		if (!TextUtils.isEmpty(reportUrl)) {
			// Sent at most once per download, because the report URL was removed from the map just
			// above.
			new NetRequest().pull(NetRequest.RequestType.ACT, 7001, reportUrl, ProtocolData.Response_7001.class,
					null, null, new PullResponseListener(this), true);
		}
		stopIfIdle();
	}

	void onDownloadFailed(int notificationId, String fileBaseName, File tempFile) {
		if (tempFile != null) {
			tempFile.delete();
		}
		notifyStates.remove(notificationId);
		progressMap.remove(notificationId);
		reportUrls.remove(notificationId);
		notifications.remove(notificationId);
		notificationViews.remove(notificationId);
		// Failure clears every per-id entry and the notification, so the same URL can later start
		// again from scratch.
		notificationManager.cancel(notificationId);
		ToastUtil.show(R.string.download_fail);
		stopIfIdle();
	}

	/**
	 * Called after each finished or failed download. It does not stop the service while other
	 * downloads remain in notifyStates.
	 */
	private void stopIfIdle() {
		if (notifyStates.isEmpty()) {
			stopSelf();
		}
	}
}
