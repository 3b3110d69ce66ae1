/*
 * Each pull starts a new named thread that loads bytes, parses them with ProtocolData.parse and
 * passes the outcome to deliver. deliver posts onPulled or onError to the handler built from the
 * constructor's Looper. load chooses between the cache file and fetch (the HTTP step) and writes
 * fresh responses back to the cache; readStream turns either source into a byte array. pullSync
 * runs the same load and parse inline, without any cache file. The released flag set by release
 * silences callbacks that have not yet run.
 */
package com.tormelin.common.net;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tormelin.download.DownloadHelper;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 拉取服务端的二进制应答并解析成 ProtocolData 的数据类。
 * pull 在后台线程拉取，结果回到构造时的 Looper；pullSync 在当前线程拉取。
 * 给出缓存文件时：useCache 为 true 且文件存在就直接读文件，否则拉取网络并把应答写入文件。
 */
public class NetRequest {

	/** 网络不可用 */
	public static final int ERROR_NETWORK = -1;
	/** 拉取失败 */
	public static final int ERROR_PULL = -2;
	/** 解析失败 */
	public static final int ERROR_PARSE = -3;
	/** 已释放 */
	public static final int ERROR_RELEASED = -4;

	/**
	 * Used for both the connect timeout and the read timeout of each HTTP connection, in
	 * milliseconds.
	 */
	private static final int TIMEOUT_MS = 30000;

	public enum RequestType {
		/** 按 ActionID 请求 */
		ACT,
		/** 按 qt 请求 */
		QT
	}

	/** 一次请求的标记，回调时带回 */
	public static class PullTag {
		public final RequestType type;
		public final int actionId;
		public final String url;
		public final String cacheFile;
		/**
		 * A mutable slot the caller can fill before pull; the same tag object comes back in the
		 * callback.
		 */
		public Object extra;

		public PullTag(RequestType type, int actionId, String url, String cacheFile) {
			this.type = type;
			this.actionId = actionId;
			this.url = url;
			this.cacheFile = cacheFile;
		}
	}

	private final Handler handler;
	/**
	 * Volatile because release may run on another thread while deliver's runnables read it on the
	 * handler's Looper.
	 */
	private volatile boolean released;

	public NetRequest() {
		// Falls back to the main Looper when built on a thread without one, so callbacks then
		// arrive on the main thread.
		this(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
	}

	public NetRequest(Looper looper) {
		handler = new Handler(looper);
	}

	/**
	 * 网络可用时返回 0，否则返回 ERROR_NETWORK。
	 */
	public static int check(RequestType type) {
		// The request type is ignored; only network availability decides the result.
		return DownloadHelper.isNetworkAvailable() ? 0 : ERROR_NETWORK;
	}

	public <T> void pull(RequestType type, int actionId, String url, Class<T> clazz, PullTag tag,
			String cacheFile, NetCallback callback, boolean useCache) {
		pull(type, actionId, url, clazz, tag, cacheFile, callback, useCache, null);
	}

	/** postData 不为 null 时以 POST 发送 */
	public <T> void pull(RequestType type, int actionId, String url, Class<T> clazz, PullTag tag,
			String cacheFile, NetCallback callback, byte[] postData) {
		pull(type, actionId, url, clazz, tag, cacheFile, callback, false, postData);
	}

	private <T> void pull(final RequestType type, final int actionId, final String url, final Class<T> clazz,
			PullTag pullTag, final String cacheFile, final NetCallback callback, final boolean useCache,
			final byte[] postData) {
		// Without a caller tag, one is built from the request arguments, so callbacks always
		// receive a non-null tag.
		final PullTag tag = pullTag != null ? pullTag : new PullTag(type, actionId, url, cacheFile);
		new Thread(new Runnable() {
			public void run() {
				int error = 0;
				Object result = null;
				// loaded tells the two failure points apart: an exception before load returns
				// becomes ERROR_PULL, and one thrown from ProtocolData.parse becomes ERROR_PARSE.
				boolean loaded = false;
				try {
					byte[] data = load(url, cacheFile, useCache, postData);
					loaded = true;
					if (data == null) {
						// load returns null for an empty url with no usable cache file, or for a
						// non-2xx HTTP status.
						error = ERROR_PULL;
					} else {
						result = ProtocolData.parse(clazz, data);
					}
				} catch (Exception e) {
					e.printStackTrace();
					error = loaded ? ERROR_PARSE : ERROR_PULL;
				}
				// Runs on the worker thread; deliver moves the outcome onto the handler's Looper.
				deliver(callback, actionId, result, error, tag);
			}
		}, "NetRequest-" + actionId).start();
	}

	private void deliver(final NetCallback callback, final int actionId, final Object result, final int error,
			final PullTag tag) {
		// With no callback the outcome is dropped, though a fetched response has already been
		// written to the cache file.
		if (callback == null) {
			return;
		}
		handler.post(new Runnable() {
			@SuppressWarnings("unchecked")
			public void run() {
				// Checked when the runnable runs, so a release after posting but before running
				// still drops the result.
				if (released) {
					return;
				}
				if (error == 0) {
					callback.onPulled(actionId, result, tag);
				} else {
					callback.onError(actionId, error, tag);
				}
			}
		});
	}

	/**
	 * 同步拉取并解析；失败时返回 null。
	 */
	public <T> T pullSync(RequestType type, int actionId, String url, Class<T> clazz) {
		return pullSync(type, actionId, url, clazz, null);
	}

	/**
	 * Blocks the calling thread, up to the connection timeouts; never reads or writes a cache
	 * file, and every failure becomes null.
	 */
	public <T> T pullSync(RequestType type, int actionId, String url, Class<T> clazz, byte[] postData) {
		try {
			byte[] data = load(url, null, false, postData);
			if (data == null) {
				return null;
			}
			return ProtocolData.parse(clazz, data);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 丢弃之后到达的回调 */
	public void release() {
		released = true;
		// Removes runnables already queued on the handler, while released stops any posted later;
		// worker threads keep running to the end.
		handler.removeCallbacksAndMessages(null);
	}

	private static byte[] load(String url, String cacheFile, boolean useCache, byte[] postData) throws IOException {
		// The cache is read when useCache is set or when there is no url. For example, with
		// cacheFile set, url empty and the file missing, the method returns null below.
		if (!TextUtils.isEmpty(cacheFile) && (useCache || TextUtils.isEmpty(url))) {
			File file = new File(cacheFile);
			if (file.exists()) {
				return readFile(file);
			}
		}
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		// The host is rewritten by NetWriter.replaceUrlHost before connecting; only a non-null
		// fetch result overwrites the cache file.
		byte[] data = fetch(NetWriter.replaceUrlHost(url), postData);
		if (data != null && !TextUtils.isEmpty(cacheFile)) {
			File file = new File(cacheFile);
			// Creates missing parent directories so that FileOutputStream can open the file.
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			OutputStream out = new FileOutputStream(file);
			try {
				out.write(data);
			} finally {
				out.close();
			}
		}
		return data;
	}

	private static byte[] fetch(String url, byte[] postData) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT_MS);
		conn.setReadTimeout(TIMEOUT_MS);
		try {
			if (postData != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				out.write(postData);
				out.close();
			}
			// Any status outside 200–299 yields null, which pull reports as ERROR_PULL; for
			// example, 304 / 100 = 3.
			if (conn.getResponseCode() / 100 != 2) {
				return null;
			}
			return readStream(conn.getInputStream());
		} finally {
			// In finally, so the connection is released after success, a non-2xx status or an
			// exception.
			conn.disconnect();
		}
	}

	private static byte[] readFile(File file) throws IOException {
		return readStream(new FileInputStream(file));
	}

	private static byte[] readStream(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			// Copies the stream in 8 KB chunks until read returns no bytes.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			// The stream is closed in every case, including when read throws.
			in.close();
		}
	}
}
