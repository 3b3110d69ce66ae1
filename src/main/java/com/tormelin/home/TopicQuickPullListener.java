/*
 * Callback for the quick topic pull. A reply is cast to TopicQuickResponse and handed to
 * host.applyTopics. An error only logs and leaves the host unchanged.
 */
package com.tormelin.home;

/**
 * TOPIC监听
 */
class TopicQuickPullListener implements com.tormelin.common.net.NetCallback {
	final Changdu host;

	TopicQuickPullListener(Changdu mainview) {
		host = mainview;
	}

	@Override
	public void onPulled(final int protocolCode, Object result, com.tormelin.common.net.NetRequest.PullTag tag) {
		handleTopicQuick(protocolCode, (com.tormelin.netprotocol.ProtocolData.TopicQuickResponse) result, tag);
	}

	public void handleTopicQuick(final int protocolCode, com.tormelin.netprotocol.ProtocolData.TopicQuickResponse ndData,
															 com.tormelin.common.net.NetRequest.PullTag tag) {
		// ndData is passed on without a null check, so applyTopics receives whatever the request
		// returned.
		host.applyTopics(ndData);
	}

	@Override
	public void onError(final int protocolCode, int errorCode,
											com.tormelin.common.net.NetRequest.PullTag tag) {
		android.util.Log.e("pullTopicQuickDataListener", "onError");
	}
}
