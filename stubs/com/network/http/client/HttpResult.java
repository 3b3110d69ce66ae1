package com.network.http.client;

/**
 * Stand-in for the in-house HTTP client library (com.network.http.client): the body of a reply.
 */
public class HttpResult {

	private byte[] data;
	private int httpStatus;

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public int getHttpStatus() {
		return httpStatus;
	}

	public void setHttpStatus(int httpStatus) {
		this.httpStatus = httpStatus;
	}
}
