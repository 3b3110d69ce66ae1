/*
 * Network callback that stores a Response_10011 reply in shared static fields before forwarding
 * it. It passes the zone response to ZoneStyleManager, sets WebBookApi.baseUrl from a non-empty
 * fetchUrl and copies addToShelfNum into ClickGuard. It then forwards the reply or error to the
 * optional delegate, the same handling as FetchUrlPullListener.
 */
package com.tormelin.zone.style;

import android.text.TextUtils;

import com.tormelin.common.net.NetCallback;
import com.tormelin.common.net.NetRequest.PullTag;
import com.tormelin.netprotocol.ProtocolData.Response_10011;
import com.tormelin.util.ClickGuard;
import com.tormelin.webbook.WebBookApi;

class ShelfUrlPullListener implements NetCallback {
	private final NetCallback delegate;

	ShelfUrlPullListener(NetCallback delegate) {
		this.delegate = delegate;
	}

	@Override
	public void onPulled(int protocol, Object entity, PullTag pullTag) {
		// The unchecked cast throws ClassCastException for an entity of any other type.
		handleResponse(protocol, (Response_10011)entity, pullTag);
	}

	public void handleResponse(int protocol,
                               Response_10011 response, PullTag pullTag) {
		// Runs before the null checks, so a null reply is passed here too.
		ZoneStyleManager.setZoneResponse(response);
		if (response != null && !TextUtils.isEmpty(response.fetchUrl)) {
			WebBookApi.baseUrl = response.fetchUrl;
		}
		if (response != null) {
			ClickGuard.addToShelfNum = response.addToShelfNum;
		}
		
		// With no delegate, only the static state changes.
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
