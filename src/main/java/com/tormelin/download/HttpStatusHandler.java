/*
 * Base for HTTP status listeners that keeps the context and requested URL for subclasses, which do
 * the status handling themselves.
 */
package com.tormelin.download;

import android.content.Context;

import com.network.http.client.HttpClientSession;

/**
 * 收到 HTTP 状态的监听器基类，记下请求的地址。
 */
abstract class HttpStatusHandler implements HttpClientSession.HttpStatusListener {

	protected final Context context;
	protected final String url;

	HttpStatusHandler(Context context, String url) {
		this.context = context;
		this.url = url;
	}
}
