/*
 * Shared pieces for downloaders: the request method, progress and result callbacks, the
 * FileDownloader interface, and an abstract Downloader. Downloader gives subclasses a session
 * config built from the method and POST data, timeouts and a retry count. It also keeps a status
 * field that onSessionFinished resets and a polling wait for a pending result. The global enabled
 * flag is only stored and read here.
 */
package com.tormelin.download;

import android.content.Context;

import com.tormelin.common.ResultMessage;
import com.network.http.client.HttpClientDaemon;
import com.network.http.client.HttpClientSession;
import com.network.http.client.HttpResult;

import org.w3c.dom.Document;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * 下载的公共部分：请求方式、回调、下载器接口与基类，以及全局开关。
 */
public class DownloadSwitch {

	/**
	 * Volatile so a value set on one thread is seen by readers on others.
	 */
	private static volatile boolean enabled = true;

	/** 请求方式 */
	public enum DownloadMethod {
		get, post
	}

	/** 进度（百分比） */
	public interface ProgressCallback {
		void onProgress(int progress);
	}

	/**
	 * 下载结果回调。onResult 的 path 为保存的文件路径（下载到文件时）或附带信息。
	 */
	public static abstract class ResultCallback<T> {
		/**
		 * Holds the last percentage given to onProgress, readable later through getProgress.
		 */
		private int progress;

		public abstract void onResult(T result, String path);

		public abstract void onError(int code, Exception e);

		public void onProgress(int progress) {
			this.progress = progress;
		}

		public int getProgress() {
			return progress;
		}

		/** 收到 2xx 状态 */
		public void onHttpSuccess(int httpStatus) {
		}
	}

	/**
	 * 带千分比进度的回调：onProgress 的百分比换算成千分比交给 onUpdate。
	 */
	public static abstract class GuideCallback<T> extends ResultCallback<T> {
		@Override
		public void onProgress(int progress) {
			// Stores the percent through super, then scales it: 45 percent becomes onUpdate(450).
			super.onProgress(progress);
			onUpdate(progress * 10);
		}

		public void onUpdate(int perMille) {
		}
	}

	/** 下载器的全部操作 */
	public interface FileDownloader {
		ResultMessage downloadFileSync(String url, String filePath, int timeoutInMS);

		ResultMessage downloadFileSync(String url, String filePath, boolean isOverWrite, int timeoutInMS);

		void downloadFile(String url, String filePath, ResultCallback<Integer> callback, int timeoutInMS);

		void downloadFile(String url, String filePath, boolean isOverWrite, ResultCallback<Integer> callback,
				int timeoutInMS);

		byte[] downloadBytes(String url, int timeoutInMS);

		byte[] downloadBytes(String url, int timeoutInMS, ProgressCallback progressCallback);

		void downloadBytes(String url, ResultCallback<HttpResult> callback, int timeoutInMS);

		String downloadText(String url, int timeoutInMS);

		String downloadText(String url, String encoding, int timeoutInMS);

		void downloadText(String url, ResultCallback<String> callback, int timeoutInMS);

		void downloadText(String url, String encoding, ResultCallback<String> callback, int timeoutInMS);

		InputStream openStream(String url, int timeoutInMS);

		void downloadStream(String url, ResultCallback<InputStream> callback, int timeoutInMS);

		Document downloadDocument(String url, int timeoutInMs);

		void downloadDocument(String url, ResultCallback<Document> callback, int timeoutInMS) throws Exception;

		/** POST 的正文 */
		void setPostData(byte[] postData);

		/** POST 正文的类型（Content-Type） */
		void setEncType(String encType);
	}

	/**
	 * 下载器基类：超时、请求头、请求方式，以及同步方法用的等待。
	 */
	public static abstract class Downloader implements FileDownloader {
		private static final int CONNECT_TIMEOUT = 30000;
		private static final int READ_TIMEOUT = 30000;
		/**
		 * waitForResult allows getRetryTimes() + 1 rounds of both timeouts, so the default gives
		 * two.
		 */
		private static final int RETRY_TIMES = 1;

		protected final Context context;
		private DownloadMethod method = DownloadMethod.get;
		private byte[] postData;
		private String encType;
		/**
		 * Volatile so a change on one thread is seen by getStatus on another; onSessionFinished
		 * sets it back to 0.
		 */
		private volatile int status;

		protected Downloader(Context context) {
			this.context = context;
		}

		void setMethod(DownloadMethod method) {
			this.method = method;
		}

		public void setPostData(byte[] postData) {
			this.postData = postData;
		}

		public void setEncType(String encType) {
			this.encType = encType;
		}

		protected void setStatus(int status) {
			this.status = status;
		}

		public int getStatus() {
			return status;
		}

		protected int getConnectTimeout() {
			return CONNECT_TIMEOUT;
		}

		protected int getReadTimeout() {
			return READ_TIMEOUT;
		}

		protected int getRetryTimes() {
			return RETRY_TIMES;
		}

		protected Map<String, String> getRequestHeaders() {
			return new HashMap<String, String>();
		}

		protected HttpClientSession.SessionConfig getSessionConfig() {
			HttpClientSession.SessionConfig config = new HttpClientSession.SessionConfig();
			// Only POST changes the default config: it adds the post data and a content type,
			// which is form-urlencoded when setEncType was never called; GET leaves the config as
			// constructed.
			if (method == DownloadMethod.post) {
				config.method = HttpClientSession.SessionConfig.POST;
				config.postData = postData;
				config.contentType = encType != null ? encType : "application/x-www-form-urlencoded";
			}
			return config;
		}

		/** 一个会话结束（成功或失败） */
		protected void onSessionFinished() {
			setStatus(0);
		}

		/**
		 * 等到 message 的结果不再是 pending，最长为连接加读取超时乘以尝试次数。
		 */
		protected void waitForResult(ResultMessage message, int pending) {
			// Polls every 20 ms until the result differs from pending or the limit passes; with
			// the defaults the limit is (30000 + 30000) × (1 + 1) + 1000 = 121000 ms. An interrupt
			// restores the flag and returns at once, so callers must still check the result.
			long limit = System.currentTimeMillis()
					+ (long) (getConnectTimeout() + getReadTimeout()) * (getRetryTimes() + 1) + 1000;
			while (message.getResult() == pending && System.currentTimeMillis() < limit) {
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return;
				}
			}
		}

		public static Document parseDocument(InputStream is) {
			// Returns null for a null stream or any parse error; a non-null stream is closed in
			// every case, so callers must not reuse it.
			if (is == null) {
				return null;
			}
			try {
				try {
					return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is);
				} finally {
					is.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
	}

	public static void setEnabled(boolean enable) {
		enabled = enable;
	}

	public static boolean isEnabled() {
		return enabled;
	}

	/** 会话结束后从下载守护进程的表里去掉 */
	public static void removeSession(int sessionId) {
		HttpClientDaemon.getInstance().removeSession(sessionId);
	}
}
