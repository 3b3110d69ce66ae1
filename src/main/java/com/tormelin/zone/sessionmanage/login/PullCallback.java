/*
 * Receives the reply to the device report that LoginTask.reportDevice sends.
 */
package com.tormelin.zone.sessionmanage.login;

import com.tormelin.common.net.NetCallback;
import com.tormelin.common.net.NetRequest;
import com.tormelin.netprotocol.ProtocolData;

class PullCallback implements NetCallback{
	@Override
	public void onPulled(int actionTag, Object response, NetRequest.PullTag pullTag) {
		// The cast assumes a ProtocolData.BaseResponse, the class reportDevice requests; any other
		// non-null type would throw ClassCastException.
		onResponse(actionTag, (ProtocolData.BaseResponse)response,  pullTag);
	}
	
	public void onResponse(int actionTag, ProtocolData.BaseResponse  baseMessage, NetRequest.PullTag pullTag){
		if(baseMessage != null){
			int resultState = baseMessage.resultState;
		}
	}

	@Override
	public void onError(int actionTag, int errorCode, NetRequest.PullTag pullTag) {
	}
}
