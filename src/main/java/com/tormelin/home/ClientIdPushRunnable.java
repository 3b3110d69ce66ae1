/*
 * When run, uploads the client id to the server. It builds a request URL that carries the id under
 * two parameter names, then fires one asynchronous pull whose reply goes to a new
 * ClientIdPushListener.
 */
package com.tormelin.home;

import android.text.TextUtils;

/**
 * 记录客户端编号
 */
class ClientIdPushRunnable implements Runnable {
	private final String clientId;
	final Changdu host;

	ClientIdPushRunnable(Changdu mainview, String id) {
		host = mainview;
		clientId = id;
	}

	@Override
	public void run() {
		// A null or empty id sends nothing, so no request or listener is created.
		if (!TextUtils.isEmpty(clientId)) {
			com.tormelin.netprotocol.netreader.NetWriter netWriter = new com.tormelin.netprotocol.netreader.NetWriter();
			netWriter.append("ClientId", clientId);
			netWriter.append("MacToken", clientId);
			String url = netWriter.url(41003);
			new com.tormelin.common.net.NetRequest().pull(
					com.tormelin.common.net.NetRequest.RequestType.ACT,
					7001, url, com.tormelin.netprotocol.ProtocolData.BaseResponse.class,
					null, null, new ClientIdPushListener(this), true);
		}
	}
}
