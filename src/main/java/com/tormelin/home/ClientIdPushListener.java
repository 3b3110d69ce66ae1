/*
 * Receives the reply to the client-id upload that ClientIdPushRunnable starts, and only logs. A
 * reply whose result state is not RESULT_OK, or a network error, is written to the log under
 * Changdu.TAG. Nothing is retried or stored, and the host is not touched.
 */
package com.tormelin.home;

import android.util.Log;

/**
 * 记录客户端编号数据监听
 */
class ClientIdPushListener implements com.tormelin.common.net.NetCallback {
	final ClientIdPushRunnable pusher;

	ClientIdPushListener(ClientIdPushRunnable runnable) {
		pusher = runnable;
	}

	@Override
	public void onPulled(final int protocolCode, Object result, com.tormelin.common.net.NetRequest.PullTag tag) {
		// The cast assumes the request named BaseResponse as its result class, as
		// ClientIdPushRunnable does; any other type would throw ClassCastException here.
		handleClientIdResult(protocolCode, (com.tormelin.netprotocol.ProtocolData.BaseResponse) result, tag);
	}

	public void handleClientIdResult(final int protocolCode, com.tormelin.netprotocol.ProtocolData.BaseResponse ndData,
																	 com.tormelin.common.net.NetRequest.PullTag tag) {
		// A null reply is ignored without a log line; only a non-null reply with a failed
		// resultState is reported.
		if (ndData != null) {
			if (ndData.resultState != com.tormelin.netprotocol.NdDataConst.RESULT_OK) {
				Log.e(Changdu.TAG, "push update clientid error:ndData = null");
			}
		}
	}

	@Override
	public void onError(final int protocolCode, int errorCode,
											com.tormelin.common.net.NetRequest.PullTag tag) {
		Log.e(Changdu.TAG, "push update clientid errorCode:" + errorCode);
	}
}
