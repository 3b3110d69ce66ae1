/*
 * Network callback that copies a Response_10011 reply into shared static state and then passes it
 * on. The zone response goes to ZoneStyleManager, a non-empty fetchUrl replaces
 * WebBookApi.baseUrl, and addToShelfNum goes to ClickGuard. The optional delegate then receives
 * the same reply or error.
 */
package com.tormelin.zone.style;

import android.text.TextUtils;

import com.tormelin.common.net.NetCallback;
import com.tormelin.common.net.NetRequest.PullTag;
import com.tormelin.netprotocol.ProtocolData.Response_10011;
import com.tormelin.util.ClickGuard;
import com.tormelin.webbook.WebBookApi;

class FetchUrlPullListener implements NetCallback {
	private final NetCallback delegate;

	FetchUrlPullListener(NetCallback delegate) {
		this.delegate = delegate;
	}

	@Override
	public void onPulled(int protocol, Object entity, PullTag pullTag) {
		// The entity is cast without a check, so an entity of another type throws
		// ClassCastException here.
		handleResponse(protocol, (Response_10011)entity, pullTag);
	}

	public void handleResponse(int protocol,
                               Response_10011 response, PullTag pullTag) {
		// This call runs before the null checks, so it receives null replies too.
		ZoneStyleManager.setZoneResponse(response);
		
		if (response != null && !TextUtils.isEmpty(response.fetchUrl)) {
			WebBookApi.baseUrl = response.fetchUrl;
		}
		if (response != null) {
			ClickGuard.addToShelfNum = response.addToShelfNum;
		}
		
		// A null delegate makes this a pure state update.
		if (delegate != null) {
			delegate.onPulled(protocol, response, pullTag);
		}
	}

	@Override
	public void onError(int protocol, int errCode, PullTag pullTag) {
		if (delegate != null) {
			delegate.onError(protocol, errCode, pullTag);
		}
	}
}
