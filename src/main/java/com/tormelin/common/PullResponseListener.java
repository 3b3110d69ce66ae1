/*
 * Network callback that casts each pulled result to Response_7001 and passes it to handleResponse,
 * an empty hook; on failure it only logs the error code.
 */
package com.tormelin.common;

import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.net.NetCallback;
import com.tormelin.netprotocol.ProtocolData;

class PullResponseListener implements NetCallback {
	final PushAppDownloadService service;
	PullResponseListener(
		PushAppDownloadService service
	) {
		this.service = service;
	}
	
	@Override
	public void onPulled(int errorCode, Object retObj,
			com.tormelin.common.net.NetRequest.PullTag tag) {
		// A result of another type throws ClassCastException here; null passes through to the
		// hook.
		ProtocolData.Response_7001 res7001 = (ProtocolData.Response_7001) retObj;
		handleResponse(errorCode, res7001, tag);
	}

	public void handleResponse(int errorCode,
			ProtocolData.Response_7001 res7001,
			com.tormelin.common.net.NetRequest.PullTag tag) {

	}

	@Override
	public void onError(int errorCode, int exceptionType,
			com.tormelin.common.net.NetRequest.PullTag tag) {

		Logger.error(errorCode);
	}
}
