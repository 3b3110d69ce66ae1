/*
 * Implements the Downloader operations over the HttpClientDaemon singleton. Each asynchronous call
 * builds an HttpClientSession and attaches listeners that turn connect, status, data, finish and
 * error events into ResultCallback calls. It then sets connect, read and retry values on the
 * daemon and starts either a file download or an in-memory send. The synchronous methods wrap
 * these calls with a ResultMessage that starts at the sentinel -90 and pass it to waitForResult.
 * On a nonzero result they try once more with the URL from NetWriter.replaceUrlHost and report
 * both hosts to ClickGuard if that attempt also fails. The text, stream and Document variants all
 * run on downloadBytes.
 */
package com.tormelin.download;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.StoragePath.ChapterPathResolver;
import com.tormelin.common.ResultMessage;
import com.tormelin.download.DownloadSwitch.Downloader;
import com.tormelin.download.DownloadSwitch.ProgressCallback;
import com.tormelin.download.DownloadSwitch.ResultCallback;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.util.ClickGuard;
import com.network.http.client.HttpClientDaemon;
import com.network.http.client.HttpClientSession;
import com.network.http.client.HttpResult;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.w3c.dom.Document;

public final class HttpGetDownloadUtils extends Downloader {
	private Context context;

	protected HttpGetDownloadUtils(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * 下载文件到本地，同步调用
	 * @param url HTTP地址
	 * @param filePath 本地目录，
	 * 如：data/data/包名/download/sjjsn.txt
	 * @return 下载结果
	 * @see com.tormelin.common.ResultMessage
	 */
	@Override
	public ResultMessage downloadFileSync(String url, String filePath, int timeoutInMS) {
		// Overwrite defaults to false, and -1 is passed down as the timeout.
		return downloadFileSync(url, filePath, false, -1);
	}

	/**
	 * 下载文件到本地，同步调用
	 * @param url HTTP地址
	 * @param filePath 本地目录，
	 * 如：data/data/包名/download/sjjsn.txt
	 * @param isOverWrite 是否覆盖文件
	 * @return 下载结果
	 * @see com.tormelin.common.ResultMessage
	 */
	@Override
	public ResultMessage downloadFileSync(String url, String filePath, boolean isOverWrite,
			int timeoutInMS) {
		return downloadFileSync(url, filePath, isOverWrite, timeoutInMS, null);
	}

	/**
	 * 下载文件到本地，同步调用
	 * @param url HTTP地址
	 * @param filePath 本地目录，
	 * 如：data/data/包名/download/sjjsn.txt
	 * @param isOverWrite 是否覆盖文件
	 * @param progressCallback 回调
	 * @return 下载结果
	 * @see com.tormelin.common.ResultMessage
	 */
	public ResultMessage downloadFileSync(String url, String filePath,
			boolean isOverWrite, int timeoutInMS,
			final ProgressCallback progressCallback) {
		// -90 is the same sentinel handed to waitForResult; ResultIntCallback replaces it with the
		// download's integer result, or with -9 on error.
		final ResultMessage message = new ResultMessage(-90);

		setStatus(0);

		downloadFile(url, filePath, isOverWrite,
				new ResultIntCallback(this, progressCallback, message), -1);

		waitForResult(message, -90);

		// Any nonzero result, including -9 from an error, triggers exactly one retry.
		if (message.getResult() != 0) {
			// Restored to -90 so the second waitForResult call starts from the same sentinel as
			// the first.
			message.setResult(-90);
			downloadFile(NetWriter.replaceUrlHost(url), filePath, isOverWrite,
					new FallbackIntResultCallback(this, progressCallback, message), -1);

			waitForResult(message, -90);

			// Reports the original host and the rewritten URL only when both attempts failed.
			if (message.getResult() != 0)
				try {
					ClickGuard.reportFailedHost(new URL(url).getHost(),
							NetWriter.replaceUrlHost(url));
				} catch (MalformedURLException e) {
					// A URL that cannot be parsed is still reported, under the host name
					// "unknown".
					ClickGuard.reportFailedHost("unknown",
							NetWriter.replaceUrlHost(url));
					e.printStackTrace();
				}
		}

		setStatus(0);
		// The returned message carries the last attempt's code and, after a successful onResult,
		// its path.
		return message;
	}

	@Override
	public void downloadFile(String url, String filePath,
			ResultCallback<Integer> callback, int timeoutInMS) {
		downloadFile(url, filePath, false, callback, -1);
	}

	@Override
	public void downloadFile(String url, String filePath, boolean isOverWrite,
			ResultCallback<Integer> callback, int timeoutInMS) {
		// Collects the session's text chunks for FileSessionFinishListener.
		final StringBuilder sb = new StringBuilder();

		// An empty or null URL is only logged and the callback is never invoked.
		if (TextUtils.isEmpty(url)) {
			Log.e("HttpGetDownloadUtils download", "URL is null");
		} else {
			// 20 MB
			String filePath2 = ChapterPathResolver.getAvailablePath(
					ClickGuard.normalizePath(filePath),
					20971520L);
			// Built from the path getAvailablePath returns, which the daemon writes to; the debug
			// logs below print the requested filePath instead.
			File file = new File(filePath2);
			// Creates any missing parent directories before the daemon writes the file.
			if (file != null && !file.exists()) {
				file.getParentFile().mkdirs();
			}

			Logger.debug("url: " + url);
			Logger.debug("FilePath: " + filePath);
			Logger.debug("isOverWrite " + isOverWrite);
			// The plain URL is recorded, while the session and daemon receive the URL from
			// ClickGuard.getAuthedUrl.
			UrlRecorder.record(url);

			String authedUrl = ClickGuard.getAuthedUrl(url);
			// Each event type gets its own listener, all sharing the caller's callback, so a
			// connect failure, a 4xx or 5xx status and a session error can each reach onError.
			HttpClientSession httpClientSession = new HttpClientSession(
					getSessionConfig());
			httpClientSession.setListener(new ConnectStatusListener(this,
					callback));
			httpClientSession.setListener(new HttpStatusCallback(this,
					context, authedUrl, callback));
			httpClientSession.setListener(new DataAppendListener(this,
					sb));
			httpClientSession.setListener(new FileSessionFinishListener(
					this, callback, sb));
			httpClientSession.setListener(new SessionErrorListener(
					this, callback));
			httpClientSession.setListener(new FileProgressListener(
					this, callback));
			// These are settings on the shared daemon singleton, not on this session, and they are
			// reapplied before every request.
			HttpClientDaemon.getInstance()
					.setConnectTimeout((long) getConnectTimeout());
			HttpClientDaemon.getInstance()
					.setReadTimeout(getReadTimeout());
			HttpClientDaemon.getInstance()
					.setRetryTimes(getRetryTimes());

			// Results arrive later through the listeners attached above, on the daemon's schedule.
			HttpClientDaemon.getInstance().download(
					authedUrl, filePath2, isOverWrite,
					getRequestHeaders(), httpClientSession, context);
		}
	}

	@Override
	public byte[] downloadBytes(String url, int timeoutInMS) {
		return downloadBytes(url, timeoutInMS, null);
	}

	/**
	 * 发送HTTP请求，同步调用
	 * @param url HTTP地址
	 * @return 返回字节流
	 */
	public byte[] downloadBytes(String url, int timeoutInMS,
			final ProgressCallback progressCallback) {
		// Both attempts share this HttpResult, so whichever succeeds leaves its bytes here.
		final HttpResult result = new HttpResult();
		final ResultMessage message = new ResultMessage(-90);

		downloadBytes(url, new ByteArrayResultCallback(this,
				progressCallback, result, message), -1);

		waitForResult(message, -90);

		// Same retry pattern as downloadFileSync: one more attempt with the rewritten URL, then a
		// host report if that also fails.
		if (message.getResult() != 0) {
			message.setResult(-90);
			downloadBytes(NetWriter.replaceUrlHost(url),
					new ByteArrayResultCallback(this,
							progressCallback, result, message), -1);

			waitForResult(message, -90);

			if (message.getResult() != 0)
				try {
					ClickGuard.reportFailedHost(new URL(url).getHost(),
							NetWriter.replaceUrlHost(url));
				} catch (MalformedURLException e) {
					ClickGuard.reportFailedHost("unknown",
							NetWriter.replaceUrlHost(url));
					e.printStackTrace();
				}
		}

		// openStreamWithFallback treats a null return as a failed download.
		return result.getData();
	}

	/**
	 * 发送HTTP请求，异步调用 <br>
	 * 初始化 HttpClientSession，设置状态与回调，
	 * 并通过 HttpClientDaemon.send() 发送。
	 * @param url HTTP地址
	 * @param callback 回调
	 * @see HttpResult
	 */
	@Override
	public void downloadBytes(final String url,
			final ResultCallback<HttpResult> callback,
			int timeoutInMS) {
		// Unlike downloadFile, an empty URL throws here rather than being logged.
		if (TextUtils.isEmpty(url))
			throw new NullPointerException("URL is null");

		Logger.debug("url: " + url);
		UrlRecorder.record(url);

		String authedUrl = ClickGuard.getAuthedUrl(url);
		// The same object goes to the daemon's send and to SessionFinishListener, which passes it
		// to onResult when the result code is 0.
		final HttpResult result = new HttpResult();
		final StringBuilder sb = new StringBuilder();
		HttpClientSession httpClientSession = new HttpClientSession(
				getSessionConfig());
		httpClientSession.setListener(new ConnectStatusListener(this,
				callback));
		httpClientSession.setListener(new HttpStatusCallback(this,
				context, authedUrl, callback));
		httpClientSession.setListener(new DataAppendListener(this,
				sb));
		// No progress listener is attached on this path, unlike downloadFile.
		httpClientSession.setListener(new SessionFinishListener(
				this, callback, result, sb));
		httpClientSession.setListener(new SessionErrorListener(this,
				callback));
		HttpClientDaemon.getInstance()
				.setConnectTimeout((long) getConnectTimeout());
		HttpClientDaemon.getInstance()
				.setReadTimeout(getReadTimeout());
		HttpClientDaemon.getInstance()
				.setRetryTimes(getRetryTimes());
		HttpClientDaemon.getInstance()
				.send(authedUrl, result, getRequestHeaders(),
						httpClientSession, context);
	}


	@Override
	public String downloadText(String url, int timeoutInMS) {
		return downloadText(url, "UTF-8", -1);
	}

	/**
	 * 根据HTTP地址和字符集名称获取字符串，同步调用
	 * @param url HTTP地址
	 * @param encoding 字符集名称
	 * @return 字符串
	 */
	@Override
	public String downloadText(String url, String encoding,
			int timeoutInMS) {
		return downloadText(url, encoding, timeoutInMS, null);
	}

	/**
	 * 根据HTTP地址和字符集名称获取字符串，同步调用
	 * @param url HTTP地址
	 * @param encoding 字符集名称
	 * @param progressCallback 回调
	 * @return 字符串
	 */
	public String downloadText(String url, String encoding,
			int timeoutInMS, final ProgressCallback progressCallback) {
		// Text from either attempt is appended here, and the builder is returned as it stands even
		// when both attempts fail.
		final StringBuilder sb = new StringBuilder();
		final ResultMessage message = new ResultMessage(-90);

		downloadText(url, encoding, new StringResultCallback(this,
				progressCallback, sb, message), -1);

		waitForResult(message, -90);

		if (message.getResult() != 0) {
			message.setResult(-90);
			downloadText(NetWriter.replaceUrlHost(url), encoding,
					new FallbackStringResultCallback(this,
							progressCallback, sb, message), -1);

			waitForResult(message, -90);

			if (message.getResult() != 0)
				try {
					ClickGuard.reportFailedHost(new URL(url).getHost(),
							NetWriter.replaceUrlHost(url));
				} catch (MalformedURLException e) {
					ClickGuard.reportFailedHost("unknown",
							NetWriter.replaceUrlHost(url));
					e.printStackTrace();
				}
		}

		return sb.toString();
	}

	/**
	 * 根据HTTP地址获取字符串，异步调用
	 * @param url HTTP地址
	 * @param callback 回调
	 */
	@Override
	public void downloadText(String url,
			ResultCallback<String> callback, int timeoutInMS) {
		downloadText(url, "UTF-8", callback, -1);
	}

	/**
	 * 根据HTTP地址和字符集名称获取字符串，异步调用
	 * @param url HTTP地址
	 * @param encoding 字符集名称
	 * @param callback 回调
	 */
	@Override
	public void downloadText(String url, String encoding,
			ResultCallback<String> callback, int timeoutInMS) {
		// Text is a byte download whose result DecodedStringCallback decodes with the given
		// encoding before passing it on.
		downloadBytes(url, new DecodedStringCallback(this, encoding,
				callback), -1);

	}

	@Override
	public InputStream openStream(String url, int timeoutInMS) {
		return openStream(url, timeoutInMS, null);
	}

	/**
	 * 返回HTTP数据流
	 * @param url 目标url
	 * @param progressCallback 进度回调
	 * @return 数据流，需要自行关闭
	 */
	public InputStream openStream(String url, int timeoutInMS,
			final ProgressCallback progressCallback) {
		// No host fallback and no host report for plain openStream.
		return openStreamWithFallback(url, timeoutInMS, progressCallback,
				false, null, false);
	}

	/**
	 * 返回HTTP数据流 <br/>
	 * 支持更换主机重试
	 * @param url 目标url
	 * @param progressCallback 进度回调
	 * @param useFallback 是否更换主机重试
	 * @param originUrl 原始URL的主机
	 * @param requestLogged 是否上报请求
	 * @return 数据流，需要自行关闭
	 */
	public InputStream openStreamWithFallback(String url, int timeoutInMS,
			final ProgressCallback progressCallback, boolean useFallback,
			String originUrl, boolean requestLogged) {
		InputStream is = null;

		// first try
		final byte[] bytes = downloadBytes(url, -1, progressCallback);
		if (bytes != null)
			is = new BufferedInputStream(new ByteArrayInputStream(bytes));

		// retry
		if (useFallback && is == null) {
			try {
				is = openStreamWithFallback(NetWriter.replaceUrlHost(url),
						timeoutInMS, progressCallback, false,
						new URL(url).getHost(), true);
			} catch (MalformedURLException e) {
				// A malformed URL still retries, but any later report carries a null origin host.
				e.printStackTrace();
				is = openStreamWithFallback(NetWriter.replaceUrlHost(url),
						timeoutInMS, progressCallback, false, null, true);
			}
		} else {
			// Reached with requestLogged true only from the nested call; openStream's top-level
			// call passes false and never reports here.
			if (requestLogged && is == null)
				ClickGuard.reportFailedHost(originUrl, url);
		}

		return is;
	}

	/**
	 * 请求一个URL，返回HTTP数据流
	 * @param url
	 *        目标URL
	 * @param callback
	 *        数据回调
	 */
	@Override
	public void downloadStream(final String url,
			final ResultCallback<InputStream> callback, int timeoutInMS) {
		downloadStream(url, callback, timeoutInMS, null);
	}

	/**
	 * 请求一个URL，返回HTTP数据流
	 * @param url
	 *        目标URL
	 * @param callback
	 *        数据回调
	 * @param progressCallback
	 *        进度回调
	 */
	public void downloadStream(String url,
			final ResultCallback<InputStream> callback, int timeoutInMS,
			final ProgressCallback progressCallback) {
		// StreamResultCallback wraps the downloaded bytes in a BufferedInputStream for the
		// caller's callback.
		downloadBytes(url, new StreamResultCallback(this, callback), -1);

	}

	@Override
	public Document downloadDocument(String url, int timeoutInMs) {
		return downloadDocument(url, timeoutInMs, null);
	}

	public Document downloadDocument(String url, int timeoutInMs,
			final ProgressCallback progressCallback) {
		// A failed download yields a null stream, which is passed to parseDocument as is.
		InputStream is = openStream(url, -1, progressCallback);
		return parseDocument(is);
	}

	@Override
	public void downloadDocument(String url,
			final ResultCallback<Document> callback, int timeoutInMS)
			throws Exception {
		downloadBytes(url, new DocumentResultCallback(this, callback), -1);

	}
}
