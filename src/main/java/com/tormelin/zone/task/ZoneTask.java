/*
 * Base for zone background tasks that each run as their own thread. Callers call prepare with a
 * download root and start the thread only when prepare returns true; run then calls the subclass's
 * execute and reports the outcome to the callback. A static counter guarded by the class lock
 * tracks how many tasks are running execute at the moment.
 */
package com.tormelin.zone.task;

import com.tormelin.changdulib.util.Logger;
import com.tormelin.download.DownloadHelper;

import java.io.File;

/**
 * 书城的后台下载任务：prepare 检查下载目录与网络，start 后在自己的线程里执行 execute，结束时通知回调
 */
public abstract class ZoneTask extends Thread {

	/**
	 * 任务结束的回调（在任务线程中调用）
	 */
	public interface DownloadCallback {
		void onFinished(ZoneTask task);

		void onFailed(ZoneTask task, String message);
	}

	private static int runningCount;

	private DownloadCallback callback;
	private String root;

	public void setCallback(DownloadCallback callback) {
		this.callback = callback;
	}

	/**
	 * 下载目录能建立且网络可用时返回true，之后才可以start
	 */
	public boolean prepare(String downloadRoot) {
		if (downloadRoot == null) {
			return false;
		}
		File dir = new File(downloadRoot);
		// An existing directory passes; otherwise mkdirs must succeed. root is set only after
		// every check has passed.
		if (!dir.isDirectory() && !dir.mkdirs()) {
			return false;
		}
		if (!DownloadHelper.isNetworkAvailable()) {
			return false;
		}
		root = downloadRoot;
		return true;
	}

	public String getRoot() {
		return root;
	}

	/**
	 * 正在执行的任务数
	 */
	public static synchronized int getRunningCount() {
		return runningCount;
	}

	private static synchronized void changeRunning(int delta) {
		runningCount += delta;
	}

	/**
	 * 执行任务；失败时返回出错信息，成功时返回null
	 */
	protected abstract String execute() throws Exception;

	@Override
	public void run() {
		changeRunning(1);
		String error;
		// The counter is decremented in finally, before the callback runs. An exception becomes a
		// failure carrying its message, or an empty string, so only a null result counts as
		// success.
		try {
			error = execute();
		} catch (Exception e) {
			Logger.e(e);
			error = e.getMessage() == null ? "" : e.getMessage();
		} finally {
			changeRunning(-1);
		}
		if (callback != null) {
			if (error == null) {
				callback.onFinished(this);
			} else {
				callback.onFailed(this, error);
			}
		}
	}
}
