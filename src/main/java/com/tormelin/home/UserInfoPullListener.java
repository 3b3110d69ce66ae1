/*
 * Callback for the user-info pull. A reply is stored on the host and shown, and then the message
 * badge and shelf badges are refreshed, in that order. An error stores null and refreshes nothing.
 */
package com.tormelin.home;

/**
 * 用户信息回调处理器
 */
class UserInfoPullListener implements com.tormelin.common.net.NetCallback {
	final Changdu host;

	UserInfoPullListener(Changdu mainview) {
		host = mainview;
	}

	@Override
	public void onPulled(final int protocolCode, Object result, com.tormelin.common.net.NetRequest.PullTag tag) {
		handleUserInfo(protocolCode, (com.tormelin.netprotocol.ProtocolData.GetUserInfoResponse) result, tag);
	}

	public void handleUserInfo(final int protocolCode, com.tormelin.netprotocol.ProtocolData.GetUserInfoResponse ndData,
														 com.tormelin.common.net.NetRequest.PullTag tag) {
		// ndData is passed as received, with no null check, to both setUserInfo and showUserInfo.
		host.setUserInfo(ndData);
		host.showUserInfo(ndData);
		host.updateMessageBadge();
		host.updateShelfBadges();
	}

	@Override
	public void onError(final int protocolCode, int errorCode,
											com.tormelin.common.net.NetRequest.PullTag tag) {
		host.setUserInfo(null);
	}
}
