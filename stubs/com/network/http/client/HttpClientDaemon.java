package com.network.http.client;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the in-house HTTP client library (com.network.http.client): runs requests on a
 * worker pool over HttpURLConnection and reports to the session's listeners.
 * Error codes: -1 connect failed, -2 HTTP error status, -3 read/write failed, -4 cancelled,
 * -5 target exists and may not be overwritten.
 */
public class HttpClientDaemon {

	private static HttpClientDaemon instance;

	private final ExecutorService pool = Executors.newFixedThreadPool(4);
	private final Map<Integer, HttpClientSession> sessions = new ConcurrentHashMap<Integer, HttpClientSession>();
	private volatile long connectTimeout = 30000;
	private volatile int readTimeout = 30000;
	private volatile int retryTimes = 0;

	public static synchronized HttpClientDaemon getInstance() {
		if (instance == null) {
			instance = new HttpClientDaemon();
		}
		return instance;
	}

	public void setConnectTimeout(long ms) {
		if (ms > 0) {
			connectTimeout = ms;
		}
	}

	public void setReadTimeout(int ms) {
		if (ms > 0) {
			readTimeout = ms;
		}
	}

	public void setRetryTimes(int times) {
		retryTimes = Math.max(0, times);
	}

	public void cancel(int sessionId) {
		HttpClientSession s = sessions.get(sessionId);
		if (s != null) {
			s.cancel();
		}
	}

	public void removeSession(int sessionId) {
		sessions.remove(sessionId);
	}

	/** Downloads url into filePath; the data listener receives the path. */
	public void download(final String url, final String filePath, final boolean overwrite,
			final Map<String, String> headers, final HttpClientSession session, Context context) {
		sessions.put(session.getSessionId(), session);
		pool.execute(new Runnable() {
			public void run() {
				File target = new File(filePath);
				if (target.exists() && !overwrite) {
					if (session.dataListener != null) {
						session.dataListener.onData(session.getSessionId(), filePath);
					}
					finish(session, 0, null);
					return;
				}
				File temp = new File(filePath + ".part");
				int code = -3;
				Exception error = null;
				for (int attempt = 0; attempt <= retryTimes; attempt++) {
					try {
						OutputStream out = new FileOutputStream(temp);
						try {
							code = transfer(url, headers, session, out);
						} finally {
							out.close();
						}
						if (code == 0) {
							if (target.exists()) {
								target.delete();
							}
							if (!temp.renameTo(target)) {
								code = -3;
							}
						}
						error = null;
					} catch (IOException e) {
						error = e;
						code = code == -1 ? -1 : -3;
					}
					if (code == 0 || code == -2 || code == -4) {
						break;
					}
				}
				temp.delete();
				if (code == 0 && session.dataListener != null) {
					session.dataListener.onData(session.getSessionId(), filePath);
				}
				finish(session, code, error);
			}
		});
	}

	/** Fetches url into result. */
	public void send(final String url, final HttpResult result, final Map<String, String> headers,
			final HttpClientSession session, Context context) {
		sessions.put(session.getSessionId(), session);
		pool.execute(new Runnable() {
			public void run() {
				int code = -3;
				Exception error = null;
				for (int attempt = 0; attempt <= retryTimes; attempt++) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					try {
						code = transfer(url, headers, session, out);
						error = null;
						if (code == 0) {
							result.setData(out.toByteArray());
						}
					} catch (IOException e) {
						error = e;
					}
					if (code == 0 || code == -2 || code == -4) {
						break;
					}
				}
				finish(session, code, error);
			}
		});
	}

	private void finish(HttpClientSession session, int code, Exception error) {
		if (code == 0) {
			if (session.finishListener != null) {
				session.finishListener.onFinish(session.getSessionId(), 0);
			}
		} else if (session.errorListener != null) {
			session.errorListener.onError(session.getSessionId(), code, error);
		} else if (session.finishListener != null) {
			session.finishListener.onFinish(session.getSessionId(), code);
		}
		sessions.remove(session.getSessionId());
	}

	private int transfer(String url, Map<String, String> headers, HttpClientSession session, OutputStream out)
			throws IOException {
		int id = session.getSessionId();
		HttpURLConnection conn;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout((int) connectTimeout);
			conn.setReadTimeout(readTimeout);
			if (headers != null) {
				for (Map.Entry<String, String> h : headers.entrySet()) {
					conn.setRequestProperty(h.getKey(), h.getValue());
				}
			}
			HttpClientSession.SessionConfig config = session.getConfig();
			if (HttpClientSession.SessionConfig.POST.equals(config.method)) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				if (config.contentType != null) {
					conn.setRequestProperty("Content-Type", config.contentType);
				}
				OutputStream body = conn.getOutputStream();
				if (config.postData != null) {
					body.write(config.postData);
				}
				body.close();
			}
			conn.connect();
		} catch (IOException e) {
			if (session.connectListener != null) {
				session.connectListener.onConnect(id, -1);
			}
			throw e;
		}
		try {
			if (session.connectListener != null) {
				session.connectListener.onConnect(id, 0);
			}
			int status = conn.getResponseCode();
			if (session.httpStatusListener != null) {
				session.httpStatusListener.onHttpStatus(id, status);
			}
			if (status / 100 != 2) {
				return -2;
			}
			long total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			try {
				byte[] buf = new byte[8192];
				long done = 0;
				int lastPercent = -1;
				int n;
				while ((n = in.read(buf)) > 0) {
					if (session.cancelled) {
						return -4;
					}
					out.write(buf, 0, n);
					done += n;
					if (total > 0 && session.progressListener != null) {
						int percent = (int) (done * 100 / total);
						if (percent != lastPercent) {
							lastPercent = percent;
							session.progressListener.onProgress(id, percent);
						}
					}
				}
			} finally {
				in.close();
			}
			if (total <= 0 && session.progressListener != null) {
				session.progressListener.onProgress(id, 100);
			}
			return 0;
		} finally {
			conn.disconnect();
		}
	}
}
