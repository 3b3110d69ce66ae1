package com.tormelin.bookread.text;

import com.tormelin.common.net.NetCallback;
import com.tormelin.common.net.NetRequest;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.changdulib.util.Logger;

/**
 * The answer to the upload of the chapters read (action 40002): on success the chapters sent are forgotten.
 */
class ResponseCallback implements NetCallback<ProtocolData.BaseResponse> {

	final TextViewerActivity activity;

	ResponseCallback(TextViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPulled(int actionId, ProtocolData.BaseResponse result, NetRequest.PullTag tag) {
		activity.visitedChapters.clear();
		activity.visitedChapters.add(activity.chapterIndex);
	}

	@Override
	public void onError(int actionId, int errorCode, NetRequest.PullTag tag) {
		Logger.info("chapter upload failed: " + errorCode);
	}
}
