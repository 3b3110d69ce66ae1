/*
 * Network callback for the reward submission. A pulled result is cast to the 40006 response. State
 * 10000 becomes message 0 with the server's msg on the activity's send handler, and any other
 * state becomes message 1 with errMsg. A null response or a network error sends a bare 1.
 */
package com.tormelin.bookread.text;

import android.os.Bundle;
import android.os.Message;

import com.tormelin.common.EventBroker;
import com.tormelin.common.net.NetCallback;
import com.tormelin.common.net.NetRequest;
import com.tormelin.netprotocol.ProtocolData;

class RewardPullListener implements NetCallback {
	@Override
	public void onPulled(int requestCode, Object resultBeanObject, NetRequest.PullTag tag) {
		ProtocolData.Response_40006 result = (ProtocolData.Response_40006) resultBeanObject;
		handleRewardResponse(requestCode, result, tag);
	}

	/**
	 * 处理打赏请求返回的结果
	 * 
	 * @param requestCode
	 * @param response
	 * @param tag
	 */
	public void handleRewardResponse(int requestCode, ProtocolData.Response_40006 response, NetRequest.PullTag tag) {
		if (response == null) {
			if (activity.sendHandler != null)
				activity.sendHandler.sendEmptyMessage(1);
			return;
		}

		if (response.resultState == 10000) {
			if (activity.sendHandler != null) {
				Message msg = activity.sendHandler.obtainMessage(0, response.msg);
				activity.sendHandler.sendMessage(msg);
			}
			// 通知阅读界面打赏成功
			Bundle bundle = new Bundle();
			bundle.putSerializable("action_data", response);
			EventBroker.getInstance().dispatch("reward_callback", bundle);
		} else {
			if (activity.sendHandler != null){
				Message msg = activity.sendHandler.obtainMessage(1, response.errMsg);
				activity.sendHandler.sendMessage(msg);
			}
		}
	}

	RewardPullListener(ReWardActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onError(int requestCode, int resultCode, NetRequest.PullTag data) {
		if (activity.sendHandler != null) {
			activity.sendHandler.sendEmptyMessage(1);
		}		
	}

	final ReWardActivity activity;
}
