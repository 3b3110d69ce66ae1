package com.network.http.client;

/**
 * Stand-in for the in-house HTTP client library (com.network.http.client): one request with its
 * listeners. HttpClientDaemon calls the listeners from its worker thread in this order:
 * connect, HTTP status, progress, data (for downloads: the saved file's path), then finish or error.
 */
public class HttpClientSession {

	public interface ConnectListener {
		/** status 0: connected */
		void onConnect(int sessionId, int connectStatus);
	}

	public interface HttpStatusListener {
		void onHttpStatus(int sessionId, int httpStatus);
	}

	public interface DataListener {
		void onData(int sessionId, String data);
	}

	public interface ProgressListener {
		/** progress in percent */
		void onProgress(int sessionId, int progress);
	}

	public interface FinishListener {
		/** resultCode 0: success */
		void onFinish(int sessionId, int resultCode);
	}

	public interface ErrorListener {
		void onError(int sessionId, int errorCode, Exception e);
	}

	/** Request settings: method and body. */
	public static class SessionConfig {
		public static final String GET = "GET";
		public static final String POST = "POST";

		public String method = GET;
		public byte[] postData;
		public String contentType;
	}

	private static int nextId = 1;

	private final int sessionId;
	private final SessionConfig config;
	ConnectListener connectListener;
	HttpStatusListener httpStatusListener;
	DataListener dataListener;
	ProgressListener progressListener;
	FinishListener finishListener;
	ErrorListener errorListener;
	volatile boolean cancelled;

	public HttpClientSession(SessionConfig config) {
		synchronized (HttpClientSession.class) {
			sessionId = nextId++;
		}
		this.config = config != null ? config : new SessionConfig();
	}

	public int getSessionId() {
		return sessionId;
	}

	public SessionConfig getConfig() {
		return config;
	}

	public void setListener(ConnectListener l) {
		connectListener = l;
	}

	public void setListener(HttpStatusListener l) {
		httpStatusListener = l;
	}

	public void setListener(DataListener l) {
		dataListener = l;
	}

	public void setListener(ProgressListener l) {
		progressListener = l;
	}

	public void setListener(FinishListener l) {
		finishListener = l;
	}

	public void setListener(ErrorListener l) {
		errorListener = l;
	}

	public void cancel() {
		cancelled = true;
	}
}
