/*
 * Background thread that synchronously pulls the reward info from the activity's processed reward
 * URL and stores it in activity.rewardInfo. It then sends loginHandler message 0 when the result
 * state is 10000, or 1 otherwise.
 */
package com.tormelin.bookread.text;

import android.os.Looper;

import com.tormelin.common.UrlUtils;
import com.tormelin.common.net.NetRequest;
import com.tormelin.netprotocol.ProtocolData;

class RewardInfoLoader extends Thread {
	@Override
	public void run() {
		try {
			NetRequest netRequest = new NetRequest(Looper.getMainLooper());
			// 获取打赏的信息
			activity.rewardInfo = netRequest.pullSync(NetRequest.RequestType.ACT, 40015,
					UrlUtils.processUrl(activity.rewardUrl), ProtocolData.Response_40010.class);
			if (activity.rewardInfo.resultState == 10000) {
				activity.loginHandler.sendEmptyMessage(0);
			} else {
				activity.loginHandler.sendEmptyMessage(1);
			}
		} catch (Exception e) {
			if (activity.loginHandler != null) {
				activity.loginHandler.sendEmptyMessage(1);
			}
		}
	}

	RewardInfoLoader(ReWardActivity activity) {
		this.activity = activity;
	}

	final ReWardActivity activity;
}
